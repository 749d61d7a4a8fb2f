package com.application.xeropan.core;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.application.xeropan.android.XeropanApplication;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays the app's audio, one at a time. Each URL gets its own player, prepared once and kept in
 * the player list until clearPlayerList. The views showing an audio are told through their
 * ViewBinders when it loads, plays and stops.
 */
@EBean(scope = EBean.Scope.Singleton)
public class XAudioManager {

    private static final float SLOW_SPEED = 0.75f;

    public interface ViewBinder {
        void loading();

        void pause();

        void play();

        /**
         * Whether this audio follows the user's slow playback setting.
         */
        boolean canPlayInSlowMode();
    }

    @App
    protected XeropanApplication app;

    private final Map<String, MediaPlayer> players = new HashMap<>();
    private final Set<String> preparedUrls = new HashSet<>();
    private final Map<String, List<ViewBinder>> viewBinders = new HashMap<>();
    private XAudio current;

    /**
     * Prepares the audio's player without playing it. The binders show loading until it is ready.
     */
    public void loadAudio(XAudio audio, List<ViewBinder> binders) {
        viewBinders.put(audio.getUrl(), new ArrayList<>(binders));
        getPlayer(audio.getUrl());
    }

    /**
     * Stops any other audio and plays this one from where it was paused.
     */
    public void play(XAudio audio, List<ViewBinder> binders) {
        String url = audio.getUrl();
        if (current != null && !current.getUrl().equals(url)) {
            stopCurrent();
        }
        current = audio;
        viewBinders.put(url, new ArrayList<>(binders));
        MediaPlayer player = getPlayer(url);
        if (preparedUrls.contains(url)) {
            start(url, player);
        }
    }

    public boolean isPlaying(XAudio audio) {
        if (current == null || audio == null || !current.getUrl().equals(audio.getUrl())) {
            return false;
        }
        MediaPlayer player = players.get(current.getUrl());
        return player != null && player.isPlaying();
    }

    /**
     * The current audio's position in milliseconds, or 0.
     */
    public int getCurrentPosition() {
        MediaPlayer player = currentPreparedPlayer();
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * The current audio's length in milliseconds, or 0.
     */
    public int getDuration() {
        MediaPlayer player = currentPreparedPlayer();
        return player != null ? player.getDuration() : 0;
    }

    public void seekTo(int position) {
        MediaPlayer player = currentPreparedPlayer();
        if (player != null) {
            player.seekTo(position);
        }
    }

    /**
     * Pauses the current audio; play continues from here.
     */
    public void pauseCurrent() {
        MediaPlayer player = currentPreparedPlayer();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        if (current != null) {
            notifyPause(current.getUrl());
        }
    }

    /**
     * Stops the current audio and rewinds it, so it plays from the start next time.
     */
    public void stopCurrent() {
        if (current == null) {
            return;
        }
        String url = current.getUrl();
        rewind(url);
        notifyPause(url);
        current = null;
    }

    public void stopAll() {
        for (String url : players.keySet()) {
            rewind(url);
            notifyPause(url);
        }
        current = null;
    }

    /**
     * Releases every player; audio loaded later is prepared anew.
     */
    public void clearPlayerList() {
        for (MediaPlayer player : players.values()) {
            player.release();
        }
        players.clear();
        preparedUrls.clear();
        viewBinders.clear();
        current = null;
    }

    private MediaPlayer getPlayer(String url) {
        MediaPlayer player = players.get(url);
        if (player != null) {
            return player;
        }
        MediaPlayer newPlayer = new MediaPlayer();
        players.put(url, newPlayer);
        notifyLoading(url);
        newPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        newPlayer.setOnPreparedListener(mp -> {
            preparedUrls.add(url);
            // Played only if play was asked for this audio while it was loading.
            if (current != null && current.getUrl().equals(url)) {
                start(url, mp);
            } else {
                notifyPause(url);
            }
        });
        newPlayer.setOnCompletionListener(mp -> {
            notifyPause(url);
            if (current != null && current.getUrl().equals(url)) {
                current = null;
            }
        });
        newPlayer.setOnErrorListener((mp, what, extra) -> {
            removePlayer(url);
            notifyPause(url);
            return true;
        });
        try {
            newPlayer.setDataSource(url);
            newPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            removePlayer(url);
            notifyPause(url);
        }
        return newPlayer;
    }

    private void start(String url, MediaPlayer player) {
        float speed = isSlowModeAllowed(url) ? SLOW_SPEED : 1f;
        if (player.getPlaybackParams().getSpeed() != speed) {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
        }
        player.start();
        for (ViewBinder binder : bindersOf(url)) {
            binder.play();
        }
    }

    private boolean isSlowModeAllowed(String url) {
        if (!app.getSettings().isSlowSoundPlayEnabled()) {
            return false;
        }
        for (ViewBinder binder : bindersOf(url)) {
            if (binder.canPlayInSlowMode()) {
                return true;
            }
        }
        return false;
    }

    private void rewind(String url) {
        MediaPlayer player = players.get(url);
        if (player != null && preparedUrls.contains(url)) {
            if (player.isPlaying()) {
                player.pause();
            }
            player.seekTo(0);
        }
    }

    private void removePlayer(String url) {
        MediaPlayer player = players.remove(url);
        preparedUrls.remove(url);
        if (player != null) {
            player.release();
        }
    }

    private MediaPlayer currentPreparedPlayer() {
        if (current == null || !preparedUrls.contains(current.getUrl())) {
            return null;
        }
        return players.get(current.getUrl());
    }

    private void notifyLoading(String url) {
        for (ViewBinder binder : bindersOf(url)) {
            binder.loading();
        }
    }

    private void notifyPause(String url) {
        for (ViewBinder binder : bindersOf(url)) {
            binder.pause();
        }
    }

    private List<ViewBinder> bindersOf(String url) {
        List<ViewBinder> binders = viewBinders.get(url);
        return binders != null ? binders : new ArrayList<>();
    }
}
