package com.application.xeropan.shop.helper;

import com.application.xeropan.utils.ProPopUpFactory;

/**
 * Tells the server where a purchase was started; the type goes with the purchase verification.
 */
public class SubscriptionTrackingHelper {

    public enum PurchaseType {
        SHOP,
        ON_BOARDING,
        ADVERTISEMENT,
        SPECIAL_OFFER,
        UNLOCK_ISLAND,
        PRO_POPUP,
        TIMER
    }

    /**
     * A purchase from the lesson timer's pro popup counts as a timer purchase, one from any other
     * pro popup as a pro popup purchase.
     */
    public static PurchaseType getPurchaseTypeByProPopupType(ProPopUpFactory.Type type) {
        if (ProPopUpFactory.Type.TIMER_PRO.equals(type)) {
            return PurchaseType.TIMER;
        }
        return PurchaseType.PRO_POPUP;
    }
}
