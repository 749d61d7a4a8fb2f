package com.application.xeropan.core;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The player of the app's short effect sounds, shared by the whole app.
 */
public class SoundManager {

    private static SoundManager instance;

    private MediaPlayer player;

    private SoundManager() {
    }

    public static synchronized SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Stops and releases the sound being played, if any.
     */
    public void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
