package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The action a contact row offers: following the user, or no longer following them.
 */
public class ContactActionButtonDTO extends DTO {

    @SerializedName("following")
    private boolean following;

    public boolean isFollowing() {
        return following;
    }
}
