/*
 * A NestedScrollView whose flings start at half the requested velocity, so a swipe scrolls a
 * shorter distance; all else is inherited.
 */
package com.application.xeropan.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class NoFlingNestedScrollView extends NestedScrollView {

    @Override
    public void fling(int velocityY) {
        // Integer division truncates toward zero, e.g. 2501 becomes 1250 and -2501 becomes -1250.
        super.fling(velocityY / 2);
    }

    public NoFlingNestedScrollView(Context context) {
        super(context);
    }

    public NoFlingNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoFlingNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
