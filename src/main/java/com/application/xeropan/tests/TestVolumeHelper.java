package com.application.xeropan.tests;

import android.media.AudioManager;

import org.androidannotations.annotations.EBean;

/**
 * Decides whether the lesson should ask the user to turn the volume up. The message is shown once
 * per application run.
 */
@EBean(scope = EBean.Scope.Singleton)
public class TestVolumeHelper {

    /**
     * A music volume below this part of the maximum counts as too low.
     */
    private static final float LOW_VOLUME_RATIO = 0.2f;
    private boolean turnUpVolumeMessageShowed = false;

    public boolean needShowTurnUpVolumeMessage(AudioManager audioManager) {
        if (turnUpVolumeMessageShowed) {
            return false;
        }
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return volume < maxVolume * LOW_VOLUME_RATIO;
    }

    public void setTurnUpVolumeMessageShowed(boolean turnUpVolumeMessageShowed) {
        this.turnUpVolumeMessageShowed = turnUpVolumeMessageShowed;
    }
}
