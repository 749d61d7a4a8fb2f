/*
 * Holds the single UserActionManager_ for the process. getInstance_ builds it on the first call
 * from the application context, not the passed context, and init_ then fills app and
 * webServerService. Later calls return that instance whatever context they pass.
 */
package com.application.xeropan.utils;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.net.WebServerService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Application-wide lazy singleton holding the application context.
 */
public final class UserActionManager_
    extends UserActionManager
{

    private static UserActionManager_ instance_;
    private Context context_;
    private Object rootFragment_;

    private UserActionManager_(Context context) {
        context_ = context;
    }

    private UserActionManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static UserActionManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The caller's view-change notifier is swapped for null during construction and init_,
            // then put back.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserActionManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = XeropanApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(context_);
    }

}
