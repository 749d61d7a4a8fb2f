/*
 * Completes CurrentLevelView: the constructors set app to the application instance, and the first
 * onFinishInflate inflates the layout, fills levelIcon and then runs refresh.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CurrentLevelView_ extends CurrentLevelView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CurrentLevelView_(Context context) {
        super(context);
        init_();
    }

    public CurrentLevelView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * build calls onFinishInflate itself, so the icon is already shown when it returns; a plain
     * constructor leaves levelIcon null and refresh not yet run.
     */
    public static CurrentLevelView build(Context context) {
        CurrentLevelView_ instance = new CurrentLevelView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static CurrentLevelView build(Context context, AttributeSet attrs) {
        CurrentLevelView_ instance = new CurrentLevelView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Registering goes to the current notifier, so this view's own notifier is swapped in for
        // the call and the previous one restored, leaving any enclosing inflation's notifier
        // unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), com.application.xeropan.R.layout.view_current_level, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        levelIcon = hasViews.internalFindViewById(com.application.xeropan.R.id.levelIcon);
        // refresh reads app, set in the constructor, and levelIcon, set just above, so both are
        // ready here.
        refresh();
    }
}
