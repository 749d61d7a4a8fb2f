package com.application.xeropan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * A settings row with a label (android:text in the layout) and a switch.
 */
public class SettingToggleView extends LinearLayout {

    private SwitchButton switchButton;

    public SettingToggleView(Context context) {
        super(context);
        init(null);
    }

    public SettingToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SettingToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_setting_toggle, this);
        TextView label = findViewById(R.id.label);
        switchButton = findViewById(R.id.switchButton);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        label.setText(typedArray.getText(0));
        typedArray.recycle();
        // A tap anywhere on the row flips the switch.
        setOnClickListener(view -> switchButton.toggle());
    }

    /**
     * The initial state is set without calling the listener; later flips call it.
     */
    public void bindToggle(boolean checked, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setCheckedImmediatelyNoEvent(checked);
        switchButton.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
