/*
 * Stand-in for the YouTube player library in the form this app uses (a version with float
 * playback rates and a cache reset, which no registry serves; YouTube itself can't be reached
 * here): the player's controls, as YouTubePlayerView's local player carries them out.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

public interface YouTubePlayer {
    void cueVideo(String videoId, float startSeconds);

    void play();

    void pause();

    void setPlaybackRate(float rate);

    boolean addListener(YouTubePlayerListener listener);

    boolean removeListener(YouTubePlayerListener listener);
}
