/*
 * Gives LearnedLanguageView its layout and child views. Both build overloads construct the view
 * and call onFinishInflate, which inflates view_learned_language once and notifies this view's own
 * notifier. onViewChanged then sets languageIcon and languageTitle. The constructors register the
 * view on that notifier by briefly making it the current static notifier, then restoring the
 * previous one.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LearnedLanguageView_ extends LearnedLanguageView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LearnedLanguageView_(Context context) {
        super(context);
        init_();
    }

    public LearnedLanguageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static LearnedLanguageView build(Context context) {
        LearnedLanguageView_ instance = new LearnedLanguageView_(context);
        // Calling onFinishInflate here is what inflates the layout and binds the fields. A view
        // made with the bare constructor has neither until this runs.
        instance.onFinishInflate();
        return instance;
    }

    public static LearnedLanguageView build(Context context, AttributeSet attrs) {
        LearnedLanguageView_ instance = new LearnedLanguageView_(context, attrs);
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
        // The flag keeps repeated calls from inflating the layout twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), com.application.xeropan.R.layout.view_learned_language, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        languageIcon = hasViews.internalFindViewById(com.application.xeropan.R.id.languageIcon);
        languageTitle = hasViews.internalFindViewById(com.application.xeropan.R.id.languageTitle);
    }
}
