package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

/**
 * A certificate earned on an island: its html, its preview url and the hash it is shared with.
 */
public class IslandProgressionItemDTO extends DTO {

    private String certification;

    private String preview;

    @SerializedName("island_hash")
    private String islandHash;

    public String getCertification() {
        return certification;
    }

    public String getIslandHash() {
        return islandHash;
    }

    public String getPreview() {
        return preview;
    }
}
