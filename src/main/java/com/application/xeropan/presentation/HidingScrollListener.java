/*
 * Base scroll listener that turns a vertical scroll offset into distances for subclasses.
 * Horizontal movement is ignored, and both hooks do nothing unless overridden.
 */
package com.application.xeropan.presentation;

import android.content.Context;
import android.widget.ScrollView;

import com.application.xeropan.views.ObservableScrollView;

public abstract class HidingScrollListener implements ObservableScrollView.OnScrollChangedListener {

    public HidingScrollListener(Context context) {

    }

    public HidingScrollListener() {

    }

    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        // For example, t = 300 passes 150 to onMoved and 300 to onMovedClear.
        onMoved(Math.abs(t)/2);
        onMovedClear(Math.abs(t));
    }

    public void onMoved(int distance) {
    }

    public void onMovedClear(int distance) {

    }

}
