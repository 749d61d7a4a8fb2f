/*
 * Keeps one AnalyticsManager for the whole process in a static field. It is created on the first
 * getInstance_ call and returned by every later one.
 */
package com.application.xeropan.net;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton accessor of AnalyticsManager.
 */
public final class AnalyticsManager_
    extends AnalyticsManager
{

    private Context context_;
    private static AnalyticsManager_ instance_;

    private AnalyticsManager_(Context context) {
        context_ = context;
    }

    /**
     * Built once from the application context, with the view notifier cleared meanwhile.
     */
    public static AnalyticsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is set aside while the instance is built and restored
            // afterwards, so the caller's notifier is unchanged.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept, so the shared instance holds no activity.
            instance_ = new AnalyticsManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
