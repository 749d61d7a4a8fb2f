/*
 * Subclass of PulseLoadingView that supplies its layout and pulseImage, then runs init. build
 * constructs the view and calls onFinishInflate, which inflates view_pulse_loading once and
 * notifies onViewChanged. onViewChanged finds pulseImage and calls init, which adds the layer to
 * the activity content and starts its animations. Only build calls onFinishInflate here, so the
 * layer appears only when made through build, with an Activity context for init's cast.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PulseLoadingView_ extends PulseLoadingView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PulseLoadingView_(Context context, int fadeInAnimDuration, float transparentBgInterval) {
        super(context, fadeInAnimDuration, transparentBgInterval);
        init_();
    }

    public PulseLoadingView_(Context context, boolean pulse) {
        super(context, pulse);
        init_();
    }

    public static PulseLoadingView build(Context context, int fadeInAnimDuration, float transparentBgInterval) {
        PulseLoadingView_ instance = new PulseLoadingView_(context, fadeInAnimDuration, transparentBgInterval);
        instance.onFinishInflate();
        return instance;
    }

    public static PulseLoadingView build(Context context, boolean pulse) {
        PulseLoadingView_ instance = new PulseLoadingView_(context, pulse);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // This instance's own notifier is current only while it registers itself, and the previous
        // notifier is restored right after.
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
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), com.application.xeropan.R.layout.view_pulse_loading, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pulseImage = hasViews.internalFindViewById(com.application.xeropan.R.id.pulseImage);
        // init runs only after pulseImage is found, because it may start the pulse animation on
        // that view.
        init();
    }
}
