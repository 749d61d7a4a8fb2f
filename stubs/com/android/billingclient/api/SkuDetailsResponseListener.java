/*
 * Stand-in for Google Play Billing's SkuDetailsResponseListener (the library is not served).
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
