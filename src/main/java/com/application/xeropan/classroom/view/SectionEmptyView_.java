/*
 * Concrete SectionEmptyView that inflates section_empty_view and binds label and
 * sectionEmptyViewRoot. All four constructors register the view with a private
 * OnViewChangedNotifier. On the first onFinishInflate, the layout is inflated and onViewChanged
 * fires, which looks up the two views and then runs init to set the root width. Each of the four
 * build factories mirrors a constructor and calls onFinishInflate itself, so a view created in
 * code is laid out and ready for bind on return.
 */
package com.application.xeropan.classroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SectionEmptyView_ extends SectionEmptyView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice when both build and the framework call onFinishInflate; a
     * second pass would duplicate the children.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Each view has its own notifier, so notifying reaches only this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SectionEmptyView_(Context context) {
        super(context);
        init_();
    }

    public static SectionEmptyView build(Context context) {
        SectionEmptyView_ instance = new SectionEmptyView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Makes this view's notifier current just long enough to register the listener, then
        // restores the previous notifier so an enclosing view's registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as the root attaches the children here and gives them
            // LinearLayout.LayoutParams, which init casts to.
            inflate(getContext(), com.application.xeropan.R.layout.section_empty_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        label = (TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.label);
        sectionEmptyViewRoot = (LinearLayout) hasViews.internalFindViewById(com.application.xeropan.R.id.sectionEmptyViewRoot);
        // Called after both fields are set, because init reads sectionEmptyViewRoot's layout
        // params.
        init();
    }

    public static SectionEmptyView build(Context context, AttributeSet attrs) {
        SectionEmptyView_ instance = new SectionEmptyView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public SectionEmptyView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SectionEmptyView build(Context context, AttributeSet attrs, int defStyleAttr) {
        SectionEmptyView_ instance = new SectionEmptyView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public SectionEmptyView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static SectionEmptyView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        SectionEmptyView_ instance = new SectionEmptyView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    public SectionEmptyView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

}
