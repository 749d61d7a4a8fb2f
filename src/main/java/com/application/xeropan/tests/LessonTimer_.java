/*
 * Gives out one shared LessonTimer. The first getInstance_ call builds it with the application
 * context and fills in its app and context fields through init_, and later calls return that same
 * object whatever context they pass.
 */
package com.application.xeropan.tests;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton accessor that sets the application and the root context of LessonTimer.
 */
public final class LessonTimer_
    extends LessonTimer
{

    private Context context_;
    private static LessonTimer_ instance_;

    private LessonTimer_(Context context) {
        context_ = context;
    }

    public static LessonTimer_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while the instance is built and then put back, so nothing
            // registered during construction is added to whatever notifier the caller has current.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LessonTimer_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = XeropanApplication_.getInstance();
        context = context_;
    }

}
