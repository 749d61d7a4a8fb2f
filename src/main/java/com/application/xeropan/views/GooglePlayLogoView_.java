/*
 * Inflates view_google_play_logo into a GooglePlayLogoView. Each build overload constructs the
 * view and calls onFinishInflate, which inflates the layout once and notifies this view's own
 * notifier. The view has no fields to look up, so onViewChanged does nothing. The constructors
 * register the view on that private notifier by making it the current static notifier for the
 * call, then restoring the previous one.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GooglePlayLogoView_ extends GooglePlayLogoView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GooglePlayLogoView_(Context context) {
        super(context);
        init_();
    }

    public GooglePlayLogoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static GooglePlayLogoView build(Context context) {
        GooglePlayLogoView_ instance = new GooglePlayLogoView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static GooglePlayLogoView build(Context context, AttributeSet attrs) {
        GooglePlayLogoView_ instance = new GooglePlayLogoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // When the view is inflated from XML, the framework calls onFinishInflate itself; the flag
        // stops any further call from adding the layout again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), com.application.xeropan.R.layout.view_google_play_logo, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
    }
}
