/*
 * Subclass of ShopScreenInvoker that injects the sales flow manager for a context and routes
 * setMainTitle onto the UI thread. Each getInstance_ call builds a fresh object. rebind replaces
 * the context and fetches the manager again, and the root fragment is stored but not read here.
 */
package com.application.xeropan.shop.helper;

import android.content.Context;

import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.shop.view.ShopProductionsView;
import com.application.xeropan.shop.view.ShopSectionTitleView;

import org.androidannotations.api.UiThreadExecutor;

public final class ShopScreenInvoker_
        extends ShopScreenInvoker {

    private Context context_;
    private Object rootFragment_;

    private ShopScreenInvoker_(Context context) {
        context_ = context;
        init_();
    }

    public static ShopScreenInvoker_ getInstance_(Context context) {
        return new ShopScreenInvoker_(context);
    }

    private void init_() {
        salesFlowManager = SalesFlowManager_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void setMainTitle(final ShopSectionTitleView mainTitle, final ShopProductionsView productsView, final String[] titlePartials, final String[] titleHighlightedWords, final boolean mainTitleInTrialMode, final boolean productIsTrial) {
        // The parent's setMainTitle runs inside a Runnable handed to UiThreadExecutor with zero
        // delay, so it executes on the UI thread whatever the calling thread. The arguments are
        // final so the Runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ShopScreenInvoker_.super.setMainTitle(mainTitle, productsView, titlePartials, titleHighlightedWords, mainTitleInTrialMode, productIsTrial);
            }
        }, 0L);
    }

    public static ShopScreenInvoker_ getInstance_(Context context, Object rootFragment) {
        return new ShopScreenInvoker_(context, rootFragment);
    }

    private ShopScreenInvoker_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

}
