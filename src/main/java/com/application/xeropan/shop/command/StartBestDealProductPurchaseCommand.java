package com.application.xeropan.shop.command;

import com.application.xeropan.shop.logic.SubscriptionComponent;
import com.application.xeropan.utils.Command;

/**
 * Starts the purchase of the best-deal product, or of the highlighted one, when run.
 */
public class StartBestDealProductPurchaseCommand implements Command {

    private SubscriptionComponent subscriptionComponent;

    public StartBestDealProductPurchaseCommand(SubscriptionComponent subscriptionComponent) {
        this.subscriptionComponent = subscriptionComponent;
    }

    @Override
    public void execute() {
        if (subscriptionComponent != null) {
            subscriptionComponent.startBestDealOrHighlightedProductAutoPurchaseFlow();
        }
    }

    /**
     * A started purchase is not undone.
     */
    @Override
    public void undo() {
    }
}
