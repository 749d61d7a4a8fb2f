package com.application.xeropan.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks arriving within a short time of the previous one, so a
 * double tap runs the action once.
 */
public abstract class OnOneClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;

    private long lastClickTime;

    public abstract void onOneClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onOneClick(v);
    }
}
