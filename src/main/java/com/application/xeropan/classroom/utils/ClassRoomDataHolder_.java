/*
 * Keeps one shared ClassRoomDataHolder instance for the whole process. getInstance_ builds it on
 * the first call, bound to the application context, and returns that same object afterwards. The
 * notifier is set to null during construction and then restored, so no view-change listener
 * registered while building it attaches to an outside notifier.
 */
package com.application.xeropan.classroom.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClassRoomDataHolder_ extends ClassRoomDataHolder {

    private Context context_;
    private Object rootFragment_;
    /**
     * Stays null until the first getInstance_ call; later calls return this object unchanged.
     */
    private static ClassRoomDataHolder_ instance_;

    private ClassRoomDataHolder_(Context context) {
        context_ = context;
    }

    public static ClassRoomDataHolder_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Stores the application context rather than the caller's context, so the shared
            // object never keeps an activity alive.
            instance_ = new ClassRoomDataHolder_(context
                    .getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private ClassRoomDataHolder_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private void init_() {
    }

}
