/*
 * Holds the members of a leaderboard. Each member has a rank, a name, points and an is_me flag
 * that marks the user's own row.
 */
package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A leaderboard: its members by rank.
 */
public class LeagueDTO extends DTO {

    public static class Member implements java.io.Serializable {
        private int rank;
        private String name;
        private int points;
        @SerializedName("is_me")
        private boolean me;

        public int getRank() {
            return rank;
        }

        public String getName() {
            return name;
        }

        public int getPoints() {
            return points;
        }

        public boolean isMe() {
            return me;
        }
    }

    private List<Member> members;

    /**
     * Never returns null. A response without members yields a fresh empty list on every call, so
     * additions to that list are not kept.
     */
    public List<Member> getMembers() {
        return members != null ? members : new ArrayList<>();
    }
}
