/*
 * Completes ContentVideoAudioSwitcher: on the first onFinishInflate it inflates the switcher
 * layout and fills switchButton, which both bind and setOnSilent need.
 */
package com.application.xeropan.views.Content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentVideoAudioSwitcher_ extends ContentVideoAudioSwitcher implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContentVideoAudioSwitcher_(Context context) {
        super(context);
        init_();
    }

    public ContentVideoAudioSwitcher_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * build calls onFinishInflate itself so the switch exists before bind; a plain constructor
     * leaves switchButton null until the view is inflated from a layout.
     */
    public static ContentVideoAudioSwitcher build(Context context) {
        ContentVideoAudioSwitcher_ instance = new ContentVideoAudioSwitcher_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ContentVideoAudioSwitcher build(Context context, AttributeSet attrs) {
        ContentVideoAudioSwitcher_ instance = new ContentVideoAudioSwitcher_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Registering goes to the current notifier, so this view's own notifier is swapped in for
        // the call and the previous one put back, leaving any enclosing inflation's notifier
        // unchanged.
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
        // The flag makes repeated calls inflate the layout and look up the switch only once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), com.application.xeropan.R.layout.view_content_video_audio_switcher, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        switchButton = hasViews.internalFindViewById(com.application.xeropan.R.id.switchButton);
    }
}
