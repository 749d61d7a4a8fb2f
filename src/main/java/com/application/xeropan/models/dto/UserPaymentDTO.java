/*
 * Holds the payment part of the user's state, which Gson parses from the SerializedName keys.
 * UserDTO.isPro reads only proStatus from here. The other fields are returned unchanged, with
 * dates and texts kept as the server's strings.
 */
package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The user's subscription: pro status, the product and the texts shown about it.
 */
public class UserPaymentDTO extends DTO {

    /**
     * Only canceled is mapped; Gson gives null for any other subscription_status, so null does not
     * tell which status the server sent.
     */
    public enum SubscriptionStatus {
        @SerializedName("canceled")
        CANCELED
    }

    @SerializedName("pro_status")
    private boolean proStatus;

    /**
     * Kept apart from proStatus; each flag is read on its own.
     */
    @SerializedName("is_charged")
    private boolean charged;

    @SerializedName("subscription_status")
    private SubscriptionStatus subscriptionStatus;

    @SerializedName("product_info")
    private ProductInfoDTO productInfo;

    @SerializedName("end_date")
    private String endDate;

    @SerializedName("status_text")
    private String statusText;

    @SerializedName("plan_text")
    private String planText;

    @SerializedName("renewal_date_text")
    private String renewalDateText;

    @SerializedName("extra_day_for_invitation_text")
    private String extraDayForInvitationText;

    public String getEndDate() {
        return endDate;
    }

    public String getExtraDayForInvitationText() {
        return extraDayForInvitationText;
    }

    public String getPlanText() {
        return planText;
    }

    public ProductInfoDTO getProductInfo() {
        return productInfo;
    }

    public String getRenewalDateText() {
        return renewalDateText;
    }

    public String getStatusText() {
        return statusText;
    }

    public SubscriptionStatus getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public boolean isCharged() {
        return charged;
    }

    public boolean isProStatus() {
        return proStatus;
    }
}
