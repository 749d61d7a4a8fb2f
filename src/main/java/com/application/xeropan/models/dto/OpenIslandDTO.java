package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for opening the island after the given one.
 */
public class OpenIslandDTO extends DTO {

    @SerializedName("old_island_id")
    private int oldIslandId;

    public OpenIslandDTO(int oldIslandId) {
        this.oldIslandId = oldIslandId;
    }
}
