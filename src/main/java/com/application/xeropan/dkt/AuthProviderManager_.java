/*
 * Lazily creates one process-wide AuthProviderManager bound to the application context. On first
 * access it wires the manager's sessionManager from the SessionManager_ singleton.
 */
package com.application.xeropan.dkt;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthProviderManager_
    extends AuthProviderManager
{

    private static AuthProviderManager_ instance_;
    private Context context_;
    private Object rootFragment_;

    private AuthProviderManager_(Context context) {
        context_ = context;
    }

    private AuthProviderManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * The view-change notifier is cleared while the instance is built and initialised, then the
     * previous notifier is restored, so construction is not tied to whichever notifier the caller
     * has active. After the first call, the context argument is ignored.
     */
    public static AuthProviderManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AuthProviderManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        sessionManager = SessionManager_.getInstance_(context_);
    }

}
