package com.application.xeropan.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.fragments.BaseLoginFragment;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

/**
 * Logs the user out: signs out of Google, forgets the user, and restarts the app from the splash
 * screen in a fresh process.
 */
@EBean
public class LogOutManager {

    /**
     * Leaves time for the loading layer to show before the restart.
     */
    private static final long RESTART_DELAY_MILLIS = 500;

    @App
    protected XeropanApplication app;

    private XActivity activity;

    /**
     * loadingStarted runs first, so the screen can cover itself while the user is cleared.
     */
    public void clearUserAndLogOut(XActivity activity, BaseLoginFragment loginFragment, Runnable loadingStarted) {
        this.activity = activity;
        if (loadingStarted != null) {
            loadingStarted.run();
        }
        if (loginFragment != null) {
            loginFragment.clearDefaultAccountAndReconnect();
        }
        app.clearUser();
        app.clearStudent();
        app.getSettings().clearLastVisitedIsland();
        app.getSettings().clearStuckInClass();
        new Handler(Looper.getMainLooper()).postDelayed(this::restart, RESTART_DELAY_MILLIS);
    }

    private void restart() {
        SplashActivity_.intent(app.getBaseContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
        if (activity != null) {
            activity.finish();
        }
        // The old process ends, so nothing of the logged-out user stays in memory.
        Runtime.getRuntime().exit(0);
    }

    /**
     * Drops the screen; a logout already started still restarts the app.
     */
    public void clear() {
        activity = null;
    }
}
