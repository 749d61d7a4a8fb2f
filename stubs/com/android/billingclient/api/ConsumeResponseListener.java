/*
 * Stand-in for Google Play Billing's ConsumeResponseListener (the library is not served).
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
