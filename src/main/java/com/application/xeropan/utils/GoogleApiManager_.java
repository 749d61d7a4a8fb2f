/*
 * Subclass of GoogleApiManager whose instances inherit getApiClient and dispose unchanged. The
 * constructors store the context and, in the two-argument form, a root fragment; neither field is
 * read here, init_ does nothing, and rebind only replaces the stored context before calling init_
 * again.
 */
package com.application.xeropan.utils;

import android.content.Context;

/**
 * Returns a fresh instance on every call, so each screen has its own client.
 */
public final class GoogleApiManager_
    extends GoogleApiManager
{

    private Context context_;
    private Object rootFragment_;

    private GoogleApiManager_(Context context) {
        context_ = context;
        init_();
    }

    private GoogleApiManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static GoogleApiManager_ getInstance_(Context context) {
        return new GoogleApiManager_(context);
    }

    public static GoogleApiManager_ getInstance_(Context context, Object rootFragment) {
        return new GoogleApiManager_(context, rootFragment);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
