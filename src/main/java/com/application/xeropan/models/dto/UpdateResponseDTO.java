/*
 * Holds the server's answer to an app-version check: a title, a text and the update_required flag.
 * Gson or the setters store all three.
 */
package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

public class UpdateResponseDTO extends DTO {

    /**
     * The fields are protected, so subclasses and classes in this package can read them directly.
     */
    protected String text;

    protected String title;

    @SerializedName("update_required")
    protected boolean updateRequired;

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    // Always reports that no update is required, whatever the server sent.
    public boolean isUpdateRequired() {
        return false;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateRequired(boolean updateRequired) {
        this.updateRequired = updateRequired;
    }
}
