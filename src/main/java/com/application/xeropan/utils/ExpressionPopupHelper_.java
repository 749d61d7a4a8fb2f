/*
 * Hands out one process-wide ExpressionPopupHelper_, created lazily on the first getInstance_ call
 * with the application context. Every caller therefore shares the same alertDialog and dialogView
 * fields. The view-changed notifier is cleared during construction and then restored.
 */
package com.application.xeropan.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExpressionPopupHelper_
    extends ExpressionPopupHelper
{

    /**
     * Stays null until the first getInstance_ call; after that, every call returns this object
     * whatever context it passes.
     */
    private static ExpressionPopupHelper_ instance_;
    private Context context_;
    private Object rootFragment_;

    private ExpressionPopupHelper_(Context context) {
        context_ = context;
    }

    public static ExpressionPopupHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ExpressionPopupHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

    private ExpressionPopupHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

}
