package com.application.xeropan.tests;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.application.xeropan.android.XeropanApplication;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The lesson time of a user under the lesson time limit. A session begins once the user has
 * started a lesson (startSession, kept as Settings.getLessonTimerSessionStarted) and gives
 * AVAILABLE_TIME_MILLIS of lesson time; when that is used up, lessons are blocked until the
 * session restarts, SESSION_LENGTH_MILLIS after its beginning, and the next lesson begins a new one. The beginning is kept in the timer's preferences.
 * While callbacks are registered they hear the times every second, each under its screen's tag.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LessonTimer {

    private static final String PREFERENCES_NAME = "lesson_timer";
    private static final String SESSION_STARTED_AT_KEY = "session_started_at";
    private static final long AVAILABLE_TIME_MILLIS = 15 * 60 * 1000L;
    private static final long SESSION_LENGTH_MILLIS = 24 * 60 * 60 * 1000L;
    private static final long TICK_MILLIS = 1000L;

    @App
    XeropanApplication app;

    @RootContext
    Context context;

    private final Map<String, LessonTimerCallback> callbacks = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    public interface LessonTimerCallback {

        void provideInitialAvailableTime(String availableTime);

        void onAvailableTimeTick(String availableTime);

        void onRemainingTimeUntilSessionRestartTick(String remainingTime);

        void onSessionRestarted();
    }

    public boolean hasTimeToSolveLessons() {
        return getAvailableTimeMillis() > 0;
    }

    /**
     * Begins a session, unless one runs: its lesson time runs from now.
     */
    public void startSession() {
        app.getSettings().setLessonTimerSessionStarted(true);
        getSessionStartedAt();
    }

    public String getFormattedAvailableTime() {
        return format(getAvailableTimeMillis());
    }

    /**
     * Registers the callback under the tag, replacing an earlier one with the same tag, tells it
     * the available time at once and keeps it informed every second.
     */
    public void addLessonTimerCallback(LessonTimerCallback callback, String tag) {
        callbacks.put(tag, callback);
        callback.provideInitialAvailableTime(getFormattedAvailableTime());
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MILLIS);
    }

    public void startLookingForRestartTimer(LessonTimerCallback callback, String tag) {
        addLessonTimerCallback(callback, tag);
    }

    /**
     * Stops the ticks and forgets every callback.
     */
    public void stopLookingForRestartTimer() {
        handler.removeCallbacks(tick);
        callbacks.clear();
    }

    /**
     * Stops the timer and forgets the session, for a user who is leaving.
     */
    public void dispose() {
        stopLookingForRestartTimer();
        getPreferences().edit().remove(SESSION_STARTED_AT_KEY).apply();
        app.getSettings().setLessonTimerSessionStarted(false);
    }

    private void onTick() {
        long sessionStartedAt = getSessionStartedAt();
        if (sessionStartedAt > 0 && System.currentTimeMillis() - sessionStartedAt >= SESSION_LENGTH_MILLIS) {
            getPreferences().edit().remove(SESSION_STARTED_AT_KEY).apply();
            app.getSettings().setLessonTimerSessionStarted(false);
            for (LessonTimerCallback callback : new ArrayList<>(callbacks.values())) {
                callback.onSessionRestarted();
            }
            return;
        }
        long availableTime = getAvailableTimeMillis();
        for (LessonTimerCallback callback : new ArrayList<>(callbacks.values())) {
            if (availableTime > 0) {
                callback.onAvailableTimeTick(format(availableTime));
            } else {
                callback.onRemainingTimeUntilSessionRestartTick(format(sessionStartedAt + SESSION_LENGTH_MILLIS - System.currentTimeMillis()));
            }
        }
    }

    private long getAvailableTimeMillis() {
        long sessionStartedAt = getSessionStartedAt();
        if (sessionStartedAt == 0) {
            return AVAILABLE_TIME_MILLIS;
        }
        return Math.max(0, sessionStartedAt + AVAILABLE_TIME_MILLIS - System.currentTimeMillis());
    }

    /**
     * The beginning of the running session, recorded the first time it is asked for after the
     * user started a session; 0 while no session runs.
     */
    private long getSessionStartedAt() {
        long sessionStartedAt = getPreferences().getLong(SESSION_STARTED_AT_KEY, 0);
        if (sessionStartedAt == 0 && app.getSettings().getLessonTimerSessionStarted()) {
            sessionStartedAt = System.currentTimeMillis();
            getPreferences().edit().putLong(SESSION_STARTED_AT_KEY, sessionStartedAt).apply();
        }
        return sessionStartedAt;
    }

    private String format(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds % 3600) / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
