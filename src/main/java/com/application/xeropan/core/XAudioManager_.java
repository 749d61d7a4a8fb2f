/*
 * Hands out the one shared XAudioManager instance, which is built on first request and given the
 * application object before use.
 */
package com.application.xeropan.core;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Application-wide lazy singleton, so every screen shares the one player list.
 */
public final class XAudioManager_
    extends XAudioManager
{

    private static XAudioManager_ instance_;
    private Context context_;
    private Object rootFragment_;

    private XAudioManager_(Context context) {
        context_ = context;
    }

    private XAudioManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static XAudioManager_ getInstance_(Context context) {
        // Only the first call builds the instance, and later calls return it whatever context they
        // pass. The application context is kept so that no activity is held.
        if (instance_ == null) {
            // The caller's view notifier is swapped out while the instance is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new XAudioManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = XeropanApplication_.getInstance();
    }

}
