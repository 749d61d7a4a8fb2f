/*
 * Single shared instance of the lesson settings manager. The first call to getInstance_ creates it
 * with the application context and sets the app field; every later call returns that same object.
 */
package com.application.xeropan.tests;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LessonSettingsManagerImpl_
    extends LessonSettingsManagerImpl
{

    private Context context_;
    /**
     * Static, so it lives as long as the process and is shared by every caller.
     */
    private static LessonSettingsManagerImpl_ instance_;

    private LessonSettingsManagerImpl_(Context context) {
        context_ = context;
    }

    public static LessonSettingsManagerImpl_ getInstance_(Context context) {
        if (instance_ == null) {
            // No notifier is current while the instance is built, so nothing it creates registers
            // on a view's notifier; the previous one is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the caller's, so the singleton does
            // not keep an activity alive.
            instance_ = new LessonSettingsManagerImpl_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = XeropanApplication_.getInstance();
    }

}
