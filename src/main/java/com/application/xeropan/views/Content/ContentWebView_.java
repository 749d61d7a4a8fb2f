/*
 * Completes ContentWebView: on the first onFinishInflate it inflates the web view layout and fills
 * webView, which bind, closeWordDialogs and clear all use.
 */
package com.application.xeropan.views.Content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentWebView_ extends ContentWebView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContentWebView_(Context context) {
        super(context);
        init_();
    }

    public ContentWebView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * build calls onFinishInflate itself so webView is set before bind; a plain constructor leaves
     * it null until the view is inflated from a layout.
     */
    public static ContentWebView build(Context context) {
        ContentWebView_ instance = new ContentWebView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ContentWebView build(Context context, AttributeSet attrs) {
        ContentWebView_ instance = new ContentWebView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Registering goes to the current notifier, so this view's own notifier is swapped in and
        // the previous one restored afterwards.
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
        // The flag makes repeated calls inflate and look up the web view only once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), com.application.xeropan.R.layout.view_content_web_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = hasViews.internalFindViewById(com.application.xeropan.R.id.webView);
    }
}
