/*
 * Holds one shared SampleLessonSettingsManagerImpl. getInstance_ creates it on first use and
 * returns the same object afterwards, and init_ is empty because the class has no fields to set.
 */
package com.application.xeropan.tests;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SampleLessonSettingsManagerImpl_
    extends SampleLessonSettingsManagerImpl
{

    private Context context_;
    private static SampleLessonSettingsManagerImpl_ instance_;

    private SampleLessonSettingsManagerImpl_(Context context) {
        context_ = context;
    }

    public static SampleLessonSettingsManagerImpl_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept rather than the caller's, so the singleton holds no
            // activity.
            instance_ = new SampleLessonSettingsManagerImpl_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
