/*
 * Each getInstance_ call builds a new LogOutManager and sets app from XeropanApplication_ in the
 * constructor, so clearUserAndLogOut can use app at once; no instance is cached.
 */
package com.application.xeropan.core;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

/**
 * Returns a fresh instance on every call, so each screen has its own.
 */
public final class LogOutManager_
    extends LogOutManager
{

    private Context context_;
    /**
     * Set only by the two-argument factory.
     */
    private Object rootFragment_;

    private LogOutManager_(Context context) {
        context_ = context;
        init_();
    }

    private LogOutManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static LogOutManager_ getInstance_(Context context) {
        return new LogOutManager_(context);
    }

    public static LogOutManager_ getInstance_(Context context, Object rootFragment) {
        return new LogOutManager_(context, rootFragment);
    }

    private void init_() {
        app = XeropanApplication_.getInstance();
    }

    /**
     * Replaces the context and sets app again; rootFragment_ keeps its earlier value.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
