/*
 * Completes ContentAudio: the constructors fill the audio manager field, and the first
 * onFinishInflate inflates the content_audio layout, fills the progress bar, play button, progress
 * view and root fields, attaches play() to the play button and finally calls init(). The three
 * button-state setters hand their ContentAudio versions to the UI-thread executor, so they may be
 * called from other threads.
 */
package com.application.xeropan.views.Content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.core.XAudioManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentAudio_ extends ContentAudio implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContentAudio_(Context context) {
        super(context);
        init_();
    }

    public ContentAudio_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ContentAudio_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * The factories call onFinishInflate themselves because a view made in code is not inflated by
     * a layout inflater; without it the view fields stay null and init() never runs.
     */
    public static ContentAudio build(Context context) {
        ContentAudio_ instance = new ContentAudio_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ContentAudio build(Context context, AttributeSet attrs) {
        ContentAudio_ instance = new ContentAudio_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ContentAudio build(Context context, AttributeSet attrs, int defStyleAttr) {
        ContentAudio_ instance = new ContentAudio_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Registering goes to the current notifier, so this view's own one is swapped in for the
        // call and the previous one restored, leaving any enclosing inflation untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        audioManager = XAudioManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // Repeated calls inflate and bind only once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), com.application.xeropan.R.layout.content_audio, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressBar = hasViews.internalFindViewById(com.application.xeropan.R.id.progressBar);
        playButton = hasViews.internalFindViewById(com.application.xeropan.R.id.playButton);
        progressView = hasViews.internalFindViewById(com.application.xeropan.R.id.progressView);
        root = hasViews.internalFindViewById(com.application.xeropan.R.id.root);
        // The play button is looked up again for its click listener; if the layout lacks that id,
        // no click is attached.
        View playButtonView = hasViews.internalFindViewById(com.application.xeropan.R.id.playButton);
        if (playButtonView != null) {
            playButtonView.setOnClickListener(view -> play());
        }
        // Called last so init() can rely on every view field above and on the click listener
        // already being set.
        init();
    }

    @Override
    public void setLoadingButton() {
        // UiThreadExecutor.runTask posts the call to the main thread with no delay, so the button
        // state may change after this method has returned.
        UiThreadExecutor.runTask("", ContentAudio_.super::setLoadingButton, 0L);
    }

    @Override
    public void setPauseButton() {
        UiThreadExecutor.runTask("", ContentAudio_.super::setPauseButton, 0L);
    }

    @Override
    public void setPlayButton() {
        UiThreadExecutor.runTask("", ContentAudio_.super::setPlayButton, 0L);
    }
}
