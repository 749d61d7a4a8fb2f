/*
 * Keeps a single TestVolumeHelper for the whole app, so every caller shares its once-per-run
 * message flag; the first getInstance_ call creates it with the application context.
 */
package com.application.xeropan.tests;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton accessor of TestVolumeHelper.
 */
public final class TestVolumeHelper_
    extends TestVolumeHelper
{

    private Context context_;
    private static TestVolumeHelper_ instance_;

    private TestVolumeHelper_(Context context) {
        context_ = context;
    }

    public static TestVolumeHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TestVolumeHelper_(context.getApplicationContext());
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

}
