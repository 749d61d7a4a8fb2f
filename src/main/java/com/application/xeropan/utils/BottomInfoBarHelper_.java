/*
 * Hands out one process-wide BottomInfoBarHelper_, built lazily on the first getInstance_ call and
 * bound to the application context rather than the caller's context, so later calls get that same
 * object whatever context they pass.
 */
package com.application.xeropan.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BottomInfoBarHelper_
    extends BottomInfoBarHelper
{

    /**
     * Stays null until the first getInstance_ call and is not reset anywhere in this class.
     */
    private static BottomInfoBarHelper_ instance_;
    private Context context_;
    private Object rootFragment_;

    private BottomInfoBarHelper_(Context context) {
        context_ = context;
    }

    /**
     * The view-changed notifier is set to null while the shared instance is built and then
     * restored, so construction registers nothing with the notifier the caller had active.
     */
    public static BottomInfoBarHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BottomInfoBarHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

    private BottomInfoBarHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

}
