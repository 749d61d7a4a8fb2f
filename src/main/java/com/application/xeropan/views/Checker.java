package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.application.xeropan.R;

/**
 * The "check" button of a test. Clicks are handled by the test itself; after the answer is
 * checked the button shows "next" instead.
 */
public class Checker extends FrameLayout {

    private static final int UP_ANIM_TIME = 300;

    private View checkLabel;
    private View nextLabel;

    public Checker(Context context) {
        super(context);
        init();
    }

    public Checker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Checker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_checker, this);
        checkLabel = findViewById(R.id.checkLabel);
        nextLabel = findViewById(R.id.nextLabel);
    }

    public void enableCheck() {
        setEnabled(true);
    }

    public void disableCheck() {
        setEnabled(false);
    }

    public void showNext() {
        checkLabel.setVisibility(GONE);
        nextLabel.setVisibility(VISIBLE);
        setEnabled(true);
    }

    /**
     * Moves the checker up into its place, with a slide when animated.
     */
    public void upAnim(boolean animated) {
        if (animated) {
            animate().translationY(0f).setDuration(UP_ANIM_TIME);
        } else {
            setTranslationY(0f);
        }
    }
}
