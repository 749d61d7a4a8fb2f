/*
 * Supplies the single DropDownHelper instance. getInstance_ creates it on the first call, using
 * the application context, so it does not hold on to an Activity. Later calls return the same
 * object and ignore their context. The current view notifier is cleared while the bean is built
 * and restored afterward.
 */
package com.application.xeropan.ux.dropdown;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DropDownHelper_ extends DropDownHelper {

    private Context context_;
    private Object rootFragment_;

    private DropDownHelper_(Context context) {
        context_ = context;
    }

    public static DropDownHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // replaceNotifier returns the notifier it replaced, which is put back after init_.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DropDownHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static DropDownHelper_ instance_;

    private DropDownHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private void init_() {

    }

}
