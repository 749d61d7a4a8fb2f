/*
 * Plays one remote audio asset at a time through a single MediaPlayer that play() reuses for each
 * new URL, starting it once asynchronous preparation finishes. Once release() nulls the player,
 * pause() and play() do nothing, so release() must be the last call.
 */
package com.application.xeropan.core.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;

import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.tests.TestAssetDTO;

import java.io.IOException;

public class AudioPlayer {

    MediaPlayer mediaPlayer = new MediaPlayer();

    private void setPlaybackSpeed(float f) {
        mediaPlayer.setPlaybackParams( mediaPlayer.getPlaybackParams().setSpeed(f) );
    }

    public void pause() {
        if ( mediaPlayer != null && mediaPlayer.isPlaying() ) {
            mediaPlayer.pause();
        }
    }

    /**
     * Calls stopCurrent on the shared XAudioManager_ first. reset then returns the player to idle,
     * so setDataSource is legal even when an earlier clip is still loaded. A null asset or URL is
     * ignored, and a bad source only prints the IOException.
     */
    public void play(Context context, TestAssetDTO asset, float s) {
        if ( mediaPlayer == null ) {
             return;
        }
        if ( asset != null && asset.getUrl() != null ) {
            XAudioManager_.getInstance_(context).stopCurrent();
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource( asset.getUrl());
                // Playback params need API 23 (M). On older devices s is ignored and the clip
                // plays at normal speed.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    setPlaybackSpeed(s);
                }
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(mp -> {
                    mediaPlayer.seekTo( 0 );
                    mediaPlayer.start();
                });
                // Stopping and resetting on completion returns the player to idle, ready for the
                // next play().
                mediaPlayer.setOnCompletionListener(mp -> {
                    mp.stop();
                    mp.reset();
                });
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        if ( mediaPlayer != null ) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
