/*
 * A lazy singleton of ResourceManager. The first getInstance_ call builds it from the application
 * context and sets app. Later calls return that same object, whatever context they pass.
 */
package com.application.xeropan.core;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Application-wide lazy singleton, so the language codes set on it are shared by every caller.
 */
public final class ResourceManager_
    extends ResourceManager
{

    private static ResourceManager_ instance_;
    private Context context_;
    private Object rootFragment_;

    private ResourceManager_(Context context) {
        context_ = context;
    }

    private ResourceManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ResourceManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is set aside while the instance is built and restored
            // afterwards, so building it does not hook into the notifier of whichever view is
            // being set up.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Takes the application context, so the long-lived singleton keeps no reference to the
            // screen that asked for it.
            instance_ = new ResourceManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * app comes from the application singleton rather than from the passed context.
     */
    private void init_() {
        app = XeropanApplication_.getInstance();
    }

}
