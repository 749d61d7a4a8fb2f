package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An island: its thematics, the stars collected on it and the stars needed to change level.
 * The backend sends the user with it; without one the app attaches the stored user.
 */
public class IslandDTO extends DTO {

    public static class MyResults extends DTO {

        @SerializedName("current_streak_count")
        private int currentStreakCount;

        public int getCurrentStreakCount() {
            return currentStreakCount;
        }
    }

    private List<ThematicDTO> thematics = new ArrayList<>();

    @SerializedName("current_stars")
    private int currentStars;

    @SerializedName("stars_for_change_level")
    private int starsForChangeLevel;

    @SerializedName("my_results")
    private MyResults myResults;

    @SerializedName("badge_info")
    private BadgeInfo badgeInfo;

    private UserDTO user;

    public BadgeInfo getBadgeInfo() {
        return badgeInfo;
    }

    public int getCurrentStars() {
        return currentStars;
    }

    public MyResults getMyResults() {
        return myResults;
    }

    public int getStarsForChangeLevel() {
        return starsForChangeLevel;
    }

    public List<ThematicDTO> getThematics() {
        return thematics;
    }

    public UserDTO getUser() {
        return user;
    }

    public void setUser(UserDTO user) {
        this.user = user;
    }
}
