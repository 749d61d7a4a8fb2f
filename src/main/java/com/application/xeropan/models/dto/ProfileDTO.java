package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The profile answered by the server: the user, with the parts asked for by the scopes.
 */
public class ProfileDTO extends DTO {

    private UserDTO user;

    @SerializedName("language_progress")
    private List<LanguageProgressDTO> languageProgress;

    @SerializedName("inviter_user_id")
    private int inviterUserId;

    @SerializedName("inviter_user_name")
    private String inviterUserName;

    public int getInviterUserId() {
        return inviterUserId;
    }

    public String getInviterUserName() {
        return inviterUserName;
    }

    public List<LanguageProgressDTO> getLanguageProgress() {
        return languageProgress;
    }

    public UserDTO getUser() {
        return user;
    }
}
