/*
 * Stand-in for the YouTube player library (see YouTubePlayer): the player's states.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public final class PlayerConstants {
    private PlayerConstants() {
    }

    public enum PlayerState {
        UNSTARTED, PLAYING, PAUSED, VIDEO_CUED
    }
}
