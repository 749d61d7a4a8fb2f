/*
 * Generated singleton subclass that wires SampleTestWebServerService. The first getInstance_ call
 * builds the instance on the application context, injects the application object, then calls
 * init() so the REST service exists before use. Later calls return the cached instance and ignore
 * their argument.
 */
package com.application.xeropan.net;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SampleTestWebServerService_
    extends SampleTestWebServerService
{

    private Context context_;
    private Object rootFragment_;

    private SampleTestWebServerService_(Context context) {
        context_ = context;
    }

    private SampleTestWebServerService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static SampleTestWebServerService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the bean is built and restored afterwards,
            // so the caller's notifier is left as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SampleTestWebServerService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static SampleTestWebServerService_ instance_;

    private void init_() {
        // app must be set before init(), because init() reads the log level from it and the
        // interceptor reads settings from it.
        app = XeropanApplication_.getInstance();
        init();
    }

}
