package com.application.xeropan.shop.command;

import com.application.xeropan.shop.logic.SubscriptionComponent;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.Command;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

import java.util.List;

/**
 * Fetches the shop's products with their store prices when run, which the shop does once its
 * billing connection is set up.
 */
public class FetchProductsCommand implements Command {

    public interface FetchProductCommandCallback {
        void onSuccess(List<BillingVM> products);

        void onFail();
    }

    private SubscriptionComponent subscriptionComponent;
    private FetchProductCommandCallback callback;

    public FetchProductsCommand(SubscriptionComponent subscriptionComponent, FetchProductCommandCallback callback) {
        this.subscriptionComponent = subscriptionComponent;
        this.callback = callback;
    }

    @Override
    public void execute() {
        subscriptionComponent.getProductsWithPrice()
                .done((DoneCallback<List<BillingVM>>) products -> {
                    if (callback != null) {
                        callback.onSuccess(products);
                    }
                })
                .fail((FailCallback<String>) message -> {
                    if (callback != null) {
                        callback.onFail();
                    }
                });
    }

    /**
     * Forgets the callback, so a fetch still running reports to no one.
     */
    @Override
    public void undo() {
        callback = null;
    }
}
