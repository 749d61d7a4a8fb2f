/*
 * Lazily builds one process-wide SessionManager tied to the application context and fills its app
 * field from the application singleton.
 */
package com.application.xeropan.dkt;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionManager_
    extends SessionManager
{

    private static SessionManager_ instance_;
    private Context context_;
    private Object rootFragment_;

    private SessionManager_(Context context) {
        context_ = context;
    }

    private SessionManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Only the first call creates and initialises the instance. It uses getApplicationContext() so
     * that no activity is kept, and later calls return the same instance whatever context they
     * pass. The notifier is cleared and then restored around creation.
     */
    public static SessionManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SessionManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = XeropanApplication_.getInstance();
    }

}
