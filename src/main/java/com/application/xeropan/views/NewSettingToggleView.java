package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * A settings row with a title and a switch.
 */
public class NewSettingToggleView extends LinearLayout {

    private TextView title;
    private SwitchButton switchButton;

    public NewSettingToggleView(Context context) {
        super(context);
        init();
    }

    public NewSettingToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewSettingToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_new_setting_toggle, this);
        title = findViewById(R.id.title);
        switchButton = findViewById(R.id.switchButton);
        // A tap anywhere on the row is a tap on the switch.
        setOnClickListener(view -> {
            if (switchButton.isEnabled() && switchButton.isClickable()) {
                switchButton.toggle();
            }
        });
    }

    /**
     * The initial state is set without calling the listener; later flips call it.
     */
    public void bindToggle(String title, boolean checked, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.title.setText(title);
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setCheckedImmediatelyNoEvent(checked);
        switchButton.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public SwitchButton getSwitchButton() {
        return switchButton;
    }
}
