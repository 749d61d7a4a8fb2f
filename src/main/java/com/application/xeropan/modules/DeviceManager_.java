/*
 * Keeps one DeviceManager for the whole process in a static field. It is created on the first
 * getInstance_ call and returned by every later one.
 */
package com.application.xeropan.modules;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton accessor of DeviceManager.
 */
public final class DeviceManager_
    extends DeviceManager
{

    private Context context_;
    private static DeviceManager_ instance_;

    private DeviceManager_(Context context) {
        context_ = context;
    }

    /**
     * Built once from the application context, with the view notifier cleared meanwhile.
     */
    public static DeviceManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is set aside while the instance is built and put back
            // afterwards, so the caller's notifier is the same after the call.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept, so the shared instance holds no activity that
            // happened to ask first.
            instance_ = new DeviceManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
