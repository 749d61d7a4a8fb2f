/*
 * A ViewPager whose page dragging can be switched off at runtime: while swipeable is false, both
 * touch entry points return false, so the pager neither takes touches from its children nor
 * scrolls itself.
 */
package com.application.xeropan.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be switched off.
 */
public class ExpressionLearnerViewPager extends ViewPager {

    private boolean swipeable = true;

    public ExpressionLearnerViewPager(Context context) {
        super(context);
    }

    public ExpressionLearnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuits before super, so a locked pager never sees the event and cannot start a
        // drag.
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeable && super.onTouchEvent(event);
    }
}
