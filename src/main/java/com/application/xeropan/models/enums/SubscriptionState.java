package com.application.xeropan.models.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the user can open a lesson or it is locked for non-pro users.
 */
public enum SubscriptionState {
    @SerializedName("available")
    AVAILABLE,
    @SerializedName("locked")
    LOCKED
}
