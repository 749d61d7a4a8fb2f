/*
 * Subclass of YouTubePlayer that inflates the youtube_player layout into itself and assigns its
 * view fields from it. Each constructor registers the instance with its own OnViewChangedNotifier.
 * onFinishInflate then inflates once and fires that notifier, which calls onViewChanged to look up
 * each view by id. The build methods construct an instance and call onFinishInflate straight away,
 * so the views exist even when it is created in code rather than from XML.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class YouTubePlayer_
    extends YouTubePlayer
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second inflation when onFinishInflate runs both from build and again later.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public YouTubePlayer_(Context context) {
        super(context);
        init_();
    }

    public YouTubePlayer_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public YouTubePlayer_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static YouTubePlayer build(Context context) {
        YouTubePlayer_ instance = new YouTubePlayer_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static YouTubePlayer build(Context context, AttributeSet attrs) {
        YouTubePlayer_ instance = new YouTubePlayer_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static YouTubePlayer build(Context context, AttributeSet attrs, int defStyleAttr) {
        YouTubePlayer_ instance = new YouTubePlayer_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Swaps in this instance's notifier only for the registration and then restores the previous
     * one, so the listener is tied to onViewChangedNotifier_ alone.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.youtube_player, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Assigns only these five views; progressBar and seekBar keep their current values.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        youtubeContainer = hasViews.internalFindViewById(R.id.youtubeContainer);
        slowPlayButton = hasViews.internalFindViewById(R.id.slowPlayButton);
        playButton = hasViews.internalFindViewById(R.id.playButton);
        youtubePlayerSpeedChooser = hasViews.internalFindViewById(R.id.youtubePlayerSpeedChooser);
        youtubePlayer = hasViews.internalFindViewById(R.id.youtubePlayer);
    }

    @Override
    void cueVideoOnUiThread(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, String youtubeVideoId, int startTime) {
        // Runs the parent's cue through UiThreadExecutor with no added delay, so the parent's 500
        // ms post is made from the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                YouTubePlayer_.super.cueVideoOnUiThread(youTubePlayer, youtubeVideoId, startTime);
            }
        }, 0L);
    }

}
