/*
 * Adds nothing to AppCompatTextView except its own type: each constructor passes straight to the
 * superclass, so its look comes only from the layout attributes and style it is given.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A section header or information line of the settings screen.
 */
public class SettingsHeaderView extends AppCompatTextView {

    public SettingsHeaderView(Context context) {
        super(context);
    }

    public SettingsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
