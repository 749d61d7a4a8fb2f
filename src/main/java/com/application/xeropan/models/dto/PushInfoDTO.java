package com.application.xeropan.models.dto;

/**
 * Whether one kind of push notification ("practice_reminder", "weekend", "study_group", "other")
 * is enabled.
 */
public class PushInfoDTO extends DTO {

    private String type;

    private boolean enabled;

    public PushInfoDTO(String type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getType() {
        return type;
    }
}
