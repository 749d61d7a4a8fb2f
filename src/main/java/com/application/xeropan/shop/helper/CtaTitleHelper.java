/*
 * Chooses the text for the shop's call-to-action button. The synchronous getCtaTitle overloads
 * return a fixed string for try-PRO users, the manager's trial title, or null.
 * provideBestDealProductForCTA instead asks the subscription component for a priced product and
 * reports through the callback, either with a title built from that product or with the default
 * title on any failure. The boolean passed to the callback tells whether a best-deal product is
 * involved.
 */
package com.application.xeropan.shop.helper;

import android.content.Context;

import com.application.xeropan.R;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.logic.SubscriptionComponent;
import com.application.xeropan.shop.model.BillingVM;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Default)
public class CtaTitleHelper {

    /**
     * Static, so the value assigned during any instance's setup is the one every instance reads.
     */
    @Bean
    protected static SalesFlowManager salesFlowManager;

    public String getCtaTitle(Context context) {
        return getCtaTitle(context, false);
    }

    public void provideBestDealProductForCTA(final Context context, SubscriptionComponent subscriptionComponent, final UxShopFragment.CtaTitleCallback ctaTitleCallback) {
        // Computed up front with no price so that each failure branch can fall back to it.
        final String defaultTitle = salesFlowManager.getProductCtaTitle(context, null);

        // Without a live billing manager no request is made and the callback fails at once. Its
        // flag then reflects whether a best-deal id exists.
        if (subscriptionComponent == null || !subscriptionComponent.billingManagerStillAlive()) {
            if (ctaTitleCallback != null) {
                ctaTitleCallback.onFail(defaultTitle, salesFlowManager.getBestDealProductId() != null);
            }
            return;
        }

        final DeferredManager disposable = new org.jdeferred.impl.DefaultDeferredManager();

        // A best-deal product takes precedence. Otherwise the product highlighted on the shop is
        // used, and the callback flag becomes false.
        if (salesFlowManager.hasBestDealProduct()) {
            final Promise bestDealProductObservable = subscriptionComponent.getBestDealProductWithPrice();
            disposable.when(bestDealProductObservable);
            bestDealProductObservable.done((DoneCallback<BillingVM>) billingVM -> {
                if (billingVM != null) {
                    if (ctaTitleCallback != null) {
                        final String formattedMonthlyPrice = billingVM.getFormattedMonthlyPrice();
                        // A product with a trial period gets no price in its title, the same as
                        // the default.
                        final String ctaTitle = salesFlowManager.getProductCtaTitle(context,
                                billingVM.getProductInfoDTO().hasTrialPeriod() ? null : formattedMonthlyPrice);
                        ctaTitleCallback.ctaTitleReady(billingVM, ctaTitle, true);
                    }
                } else {
                    if (ctaTitleCallback != null) {
                        ctaTitleCallback.onFail(defaultTitle, true);
                    }
                }
            }).fail((FailCallback<String>) err -> {
                if (ctaTitleCallback != null) {
                    ctaTitleCallback.onFail(defaultTitle, true);
                }
            });
        } else {
            final Promise highlightedProductObservable = subscriptionComponent.getHighlightedProductOnShop();
            disposable.when(highlightedProductObservable);
            highlightedProductObservable.done((DoneCallback<BillingVM>) billingVM -> {
                if (billingVM != null) {
                    if (ctaTitleCallback != null) {
                        final String ctaTitle = salesFlowManager.getProductCtaTitle(context,
                                billingVM.getProductInfoDTO().hasTrialPeriod() ? null : billingVM.getFormattedMonthlyPrice());
                        ctaTitleCallback.ctaTitleReady(billingVM, ctaTitle, false);
                    }
                } else {
                    if (ctaTitleCallback != null) {
                        ctaTitleCallback.onFail(defaultTitle, false);
                    }
                }
            }).fail((FailCallback<String>) err -> {
                if (ctaTitleCallback != null) {
                    ctaTitleCallback.onFail(defaultTitle, false);
                }
            });
        }
    }

    public String getCtaTitle(Context context, boolean forTryProUsers) {
        if (forTryProUsers) {
            return context.getResources().getString(R.string.try_pro_popup_button_text);
        } else {
            // Outside trial mode there is no title and null is returned, so callers must handle
            // null.
            return salesFlowManager.bindShopScreenInTrialMode() ? salesFlowManager.getProductCtaTitle(context, null) : null;
        }
    }
}
