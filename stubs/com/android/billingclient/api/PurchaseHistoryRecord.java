/*
 * Stand-in for Google Play Billing's PurchaseHistoryRecord (the library is not served). The
 * stand-in billing client has no purchase history, so no record is ever made.
 */
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    private PurchaseHistoryRecord() {
    }
}
