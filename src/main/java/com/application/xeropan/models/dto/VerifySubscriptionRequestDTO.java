package com.application.xeropan.models.dto;

import com.application.xeropan.shop.helper.SubscriptionTrackingHelper;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of the subscription verification: the purchase, and when known its price,
 * currency and where it was bought.
 */
public class VerifySubscriptionRequestDTO extends DTO {

    @SerializedName("payment_token")
    private PaymentTokenDTO paymentToken;

    private String currency;

    private double price;

    @SerializedName("purchase_type")
    private SubscriptionTrackingHelper.PurchaseType purchaseType;

    public VerifySubscriptionRequestDTO(PaymentTokenDTO paymentToken) {
        this.paymentToken = paymentToken;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPurchaseType(SubscriptionTrackingHelper.PurchaseType purchaseType) {
        this.purchaseType = purchaseType;
    }
}
