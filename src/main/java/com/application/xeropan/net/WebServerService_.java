/*
 * Generated singleton subclass for WebServerService. The first getInstance_ call builds one
 * instance on the application context, injects the application and the DeviceManager singleton,
 * then runs init(). Later calls reuse that instance without touching their argument, and
 * construction is wrapped in the same notifier swap as the other generated beans.
 */
package com.application.xeropan.net;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.modules.DeviceManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebServerService_
    extends WebServerService
{

    private Context context_;
    private Object rootFragment_;

    private WebServerService_(Context context) {
        context_ = context;
    }

    private WebServerService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static WebServerService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new WebServerService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static WebServerService_ instance_;

    private void init_() {
        app = XeropanApplication_.getInstance();
        // Both fields are assigned before init() so that it can use them.
        deviceManager = DeviceManager_.getInstance_(context_);
        init();
    }

}
