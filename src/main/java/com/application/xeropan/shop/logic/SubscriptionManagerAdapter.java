package com.application.xeropan.shop.logic;

/**
 * What a screen hears from its SubscriptionComponent while products are fetched and bought. Every
 * method does nothing here, so a screen overrides only what it needs.
 */
public abstract class SubscriptionManagerAdapter {

    public void doOnBillingClientSetupFinished() {
    }

    public void doOnPlayServiceError(int responseCode) {
    }

    public void doOnPurchaseCancelled(boolean hasTrial) {
    }

    public void setScreenEnabled(boolean enabled) {
    }

    public void onCloseDialog(boolean dismiss) {
    }

    public void onSuccessfulPaymentDialogOkClicked() {
    }

    public void onSuccessfulPaymentDialogCancelClicked() {
    }

    public void userRefreshedAfterSuccessfulPayment() {
    }

    public void onUnSuccessfulPaymentDialogClosed() {
    }
}
