package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view that keeps one header view stuck to its top once the content is scrolled past the
 * header's start.
 */
public class XStickyScrollView extends ScrollView {

    private View headerView;
    private int headerStartY;

    public XStickyScrollView(Context context) {
        super(context);
    }

    public XStickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XStickyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param startY the header's top inside the scrolled content
     */
    public void initHeaderView(View headerView, int startY) {
        this.headerView = headerView;
        this.headerStartY = startY;
        stickHeader(getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        stickHeader(t);
    }

    private void stickHeader(int scrollY) {
        if (headerView != null) {
            headerView.setTranslationY(Math.max(0, scrollY - headerStartY));
        }
    }
}
