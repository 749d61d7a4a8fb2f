/*
 * ImageView whose one added method, setButtonEnabled, only forwards to setEnabled, so callers
 * switch the button through its enabled state.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The round "add friend" button; its image follows its enabled state.
 */
public class ProfileAddFriendView extends AppCompatImageView {

    public ProfileAddFriendView(Context context) {
        super(context);
    }

    public ProfileAddFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileAddFriendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A disabled view does not pass taps on to its click listener.
     */
    public void setButtonEnabled(boolean enabled) {
        setEnabled(enabled);
    }
}
