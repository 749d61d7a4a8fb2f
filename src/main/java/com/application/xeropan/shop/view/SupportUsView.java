/*
 * Fixed "support us" section that inflates its layout into a vertical LinearLayout in every
 * constructor and exposes no other behaviour.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.application.xeropan.R;

/**
 * The shop's "support us" section; its content is fixed in its layout.
 */
public class SupportUsView extends LinearLayout {

    public SupportUsView(Context context) {
        super(context);
        init();
    }

    public SupportUsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SupportUsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Vertical orientation is set before inflating, so the layout's children attach to this view
     * and stack top to bottom.
     */
    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_support_us, this);
    }
}
