/*
 * Subclass of GoogleContactsManager that adds no behavior: each getInstance_ picks a private
 * constructor, which stores the context and, in the two-argument form, a root fragment, then runs
 * an empty init_. rebind replaces the stored context and reruns init_; no stored field is read
 * anywhere in this class.
 */
package com.application.xeropan.utils;

import android.content.Context;

/**
 * Returns a fresh instance on every call, so nothing is shared between screens.
 */
public final class GoogleContactsManager_
    extends GoogleContactsManager
{

    private Context context_;
    private Object rootFragment_;

    private GoogleContactsManager_(Context context) {
        context_ = context;
        init_();
    }

    private GoogleContactsManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static GoogleContactsManager_ getInstance_(Context context) {
        return new GoogleContactsManager_(context);
    }

    public static GoogleContactsManager_ getInstance_(Context context, Object rootFragment) {
        return new GoogleContactsManager_(context, rootFragment);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
