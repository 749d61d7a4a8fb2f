package com.application.xeropan.utils;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.net.WebServerService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LinkHelper_
    extends LinkHelper
{

    private Context context_;
    private Object rootFragment_;
    private static LinkHelper_ instance_;

    private LinkHelper_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * Lazily creates one instance from the first caller's context, the Activity that LinkHelper
     * opens its links from. Later calls return that instance whatever context they pass.
     */
    public static LinkHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view notifier is cleared while the bean is built and init_ runs, then the
            // previous one is restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LinkHelper_(context);
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = XeropanApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(context_);
    }

    private LinkHelper_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
    }

}
