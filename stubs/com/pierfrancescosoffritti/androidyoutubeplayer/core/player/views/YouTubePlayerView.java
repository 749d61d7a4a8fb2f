/*
 * Stand-in for the YouTube player library (see YouTubePlayer): the player view. YouTube can't be
 * reached here, so it shows a plain dark frame with the cued video's id, and its local player
 * keeps the state (cued, playing, paused, rate) and tells the listeners as the real one would.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private final List<YouTubePlayerCallback> waiting = new ArrayList<>();
    private final TextView frame;
    private final LocalPlayer player = new LocalPlayer();
    private boolean ready;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frame = new TextView(context);
        frame.setBackgroundColor(Color.DKGRAY);
        frame.setTextColor(Color.WHITE);
        frame.setGravity(Gravity.CENTER);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean addYouTubePlayerListener(YouTubePlayerListener listener) {
        return listeners.add(listener);
    }

    /** Starts the player afresh; it is ready at once, with nothing cued. */
    public void clearCacheAndReInitYoutubePlayer() {
        // Ready at once, on the calling thread, whereas the library's player gets ready only after
        // its web page has loaded.
        ready = true;
        for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onReady(player);
        }
        for (YouTubePlayerCallback callback : new ArrayList<>(waiting)) {
            callback.onYouTubePlayer(player);
        }
        waiting.clear();
    }

    public void getYouTubePlayerWhenReady(YouTubePlayerCallback callback) {
        if (ready) {
            callback.onYouTubePlayer(player);
        } else {
            waiting.add(callback);
        }
    }

    public void release() {
        ready = false;
        listeners.clear();
        waiting.clear();
    }

    private final class LocalPlayer implements YouTubePlayer {
        private void tell(PlayerConstants.PlayerState state) {
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onStateChange(this, state);
            }
        }

        @Override
        public void cueVideo(String videoId, float startSeconds) {
            // startSeconds is ignored and nothing plays; unlike the library's player, this one
            // never calls onCurrentSecond or onVideoDuration.
            frame.setText("video " + videoId);
            tell(PlayerConstants.PlayerState.VIDEO_CUED);
        }

        @Override
        public void play() {
            tell(PlayerConstants.PlayerState.PLAYING);
        }

        @Override
        public void pause() {
            tell(PlayerConstants.PlayerState.PAUSED);
        }

        @Override
        public void setPlaybackRate(float rate) {
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onPlaybackRateChange(this, rate);
            }
        }

        @Override
        public boolean addListener(YouTubePlayerListener listener) {
            return listeners.add(listener);
        }

        @Override
        public boolean removeListener(YouTubePlayerListener listener) {
            return listeners.remove(listener);
        }
    }
}
