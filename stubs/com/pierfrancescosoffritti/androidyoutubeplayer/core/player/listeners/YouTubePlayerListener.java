/*
 * Stand-in for the YouTube player library (see YouTubePlayer): what the player tells listeners.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

/**
 * Fewer callbacks than the library's listener, which also reports errors and the video id.
 */
public interface YouTubePlayerListener {
    void onReady(YouTubePlayer youTubePlayer);

    void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state);

    void onPlaybackRateChange(YouTubePlayer youTubePlayer, float playbackRate);

    void onCurrentSecond(YouTubePlayer youTubePlayer, float second);

    void onVideoDuration(YouTubePlayer youTubePlayer, float duration);
}
