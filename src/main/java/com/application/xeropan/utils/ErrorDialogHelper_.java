/*
 * Creates a new ErrorDialogHelper on every getInstance_ call, storing the given context and, in
 * the two-argument form, a root fragment object. init_ does nothing, so rebind only replaces the
 * stored context.
 */
package com.application.xeropan.utils;

import android.content.Context;

public final class ErrorDialogHelper_
    extends ErrorDialogHelper
{

    private Context context_;
    private Object rootFragment_;

    private ErrorDialogHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static ErrorDialogHelper_ getInstance_(Context context) {
        return new ErrorDialogHelper_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public static ErrorDialogHelper_ getInstance_(Context context, Object rootFragment) {
        return new ErrorDialogHelper_(context, rootFragment);
    }

    private ErrorDialogHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

}
