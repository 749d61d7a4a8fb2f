package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a verified purchase: the transaction and the updated user.
 */
public class SubscriptionPurchaseDTO extends DTO {

    @SerializedName("transaction_id")
    private String transactionId;

    private UserDTO user;

    public String getTransactionId() {
        return transactionId;
    }

    public UserDTO getUser() {
        return user;
    }
}
