package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Points collected on a level and the points the level holds.
 */
public class LevelDTO extends DTO {

    private int points;

    @SerializedName("max_points")
    private int maxPoints;

    public int getMaxPoints() {
        return maxPoints;
    }

    public int getPoints() {
        return points;
    }
}
