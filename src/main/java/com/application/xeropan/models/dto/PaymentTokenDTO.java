/*
 * Packs five purchase values into one request object whose fields Gson writes under snake_case
 * keys. All values are set once by the constructor, and the class exposes no getters or setters.
 */
package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

/**
 * A Play Store purchase as sent to the server for verification.
 */
public class PaymentTokenDTO extends DTO {

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("product_id")
    private String productId;

    @SerializedName("purchase_time")
    private long purchaseTime;

    @SerializedName("purchase_token")
    private String purchaseToken;

    /**
     * Each value must be supplied at construction, since nothing can change it later.
     */
    public PaymentTokenDTO(String orderId, String packageName, String productId, long purchaseTime, String purchaseToken) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }
}
