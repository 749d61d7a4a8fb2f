/*
 * Subclass that supplies the helper's sales flow manager from SalesFlowManager_ for a given
 * context. Both factories build a new instance, and rebind swaps the context and fetches the
 * manager again. The root fragment is only stored.
 */
package com.application.xeropan.shop.helper;

import android.content.Context;

import com.application.xeropan.shop.logic.SalesFlowManager_;

public final class CtaTitleHelper_
        extends CtaTitleHelper {

    private Context context_;
    private Object rootFragment_;

    private CtaTitleHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static CtaTitleHelper_ getInstance_(Context context) {
        return new CtaTitleHelper_(context);
    }

    private void init_() {
        // Writes the static field inherited from CtaTitleHelper.
        salesFlowManager = SalesFlowManager_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public static CtaTitleHelper_ getInstance_(Context context, Object rootFragment) {
        return new CtaTitleHelper_(context, rootFragment);
    }

    private CtaTitleHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

}
