package com.application.xeropan.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.utils.SimplePopupHelper;

/**
 * A row of the chat bot speed dialog: the name of one speed (0 is the slowest) and a check mark
 * when it is the chosen one. When a row becomes the chosen one, its speed is played as a preview.
 */
public class DialogSpeedItemView extends LinearLayout {

    private TextView label;
    private View checkIcon;
    private int speed;
    private boolean checked;
    private boolean bound;

    public DialogSpeedItemView(Context context) {
        super(context);
        init();
    }

    public DialogSpeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_dialog_speed_item, this);
        label = findViewById(R.id.label);
        checkIcon = findViewById(R.id.checkIcon);
    }

    /**
     * The first bind only shows the state; later binds that check this row call the preview.
     */
    public void bind(int speed, boolean checked, SimplePopupHelper.ChatBotSpeedCallback livePreviewListener) {
        boolean newlyChecked = bound && checked && !this.checked;
        this.speed = speed;
        this.checked = checked;
        bound = true;
        label.setText(getResources().getStringArray(R.array.chat_bot_speeds)[speed]);
        checkIcon.setVisibility(checked ? VISIBLE : INVISIBLE);
        if (newlyChecked && livePreviewListener != null) {
            livePreviewListener.onSpeedChanged(speed);
        }
    }

    public int getSpeed() {
        return speed;
    }

    public boolean isChecked() {
        return checked;
    }
}
