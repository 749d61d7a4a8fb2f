/*
 * Creates a new TooltipManager on each call and copies the given context into its context field.
 */
package com.application.xeropan.modules.tooltip;

import android.content.Context;

/**
 * Subclass of TooltipManager that sets its root context. Each getInstance_ call builds a new
 * instance.
 */
public final class TooltipManager_
    extends TooltipManager
{
    private Context context_;
    private Object rootFragment_;

    private TooltipManager_(Context context) {
        context_ = context;
        init_();
    }

    private TooltipManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static TooltipManager_ getInstance_(Context context) {
        return new TooltipManager_(context);
    }

    public static TooltipManager_ getInstance_(Context context, Object rootFragment) {
        return new TooltipManager_(context, rootFragment);
    }

    private void init_() {
        // Must run before any other method, because getPreferences reads context. The
        // shown-tooltip flags come from the preferences of the context given here.
        context = context_;
    }

}
