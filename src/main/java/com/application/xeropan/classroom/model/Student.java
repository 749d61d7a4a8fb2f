package com.application.xeropan.classroom.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The user as a classroom student. Sent when joining a class and returned by the classroom
 * service; Serializable, as it travels in intent extras.
 */
public class Student implements Serializable {

    @SerializedName("invitation_token")
    private String invitationToken;

    private String name;

    /**
     * The user's access token, sent with the student's classroom requests.
     */
    private String token;

    @SerializedName("profile_image_url")
    private String profileImageUrl;

    private String email;

    /**
     * 1 for pro users, 0 otherwise.
     */
    @SerializedName("is_pro")
    private int isPro;

    /**
     * The user's id on the main server.
     */
    @SerializedName("external_id")
    private long externalId;

    private int points;

    @SerializedName("joined_at")
    private String joinedAt;

    private List<String> interests;

    private String provider;

    /**
     * Passed on as the user's profile holds it.
     */
    @SerializedName("dkt_info")
    private Map<String, Object> dktInfo;

    public Student(String invitationToken, String name, String token, String profileImageUrl, String email, int isPro, long externalId, int points, String joinedAt, List<String> interests, String provider) {
        this(name, token, profileImageUrl, email, isPro, externalId, points, joinedAt, interests, provider);
        this.invitationToken = invitationToken;
    }

    public Student(String name, String token, String profileImageUrl, String email, int isPro, long externalId, int points, String joinedAt, List<String> interests, String provider) {
        this.name = name;
        this.token = token;
        this.profileImageUrl = profileImageUrl;
        this.email = email;
        this.isPro = isPro;
        this.externalId = externalId;
        this.points = points;
        this.joinedAt = joinedAt;
        this.interests = interests;
        this.provider = provider;
    }

    public long getExternalId() {
        return externalId;
    }

    public String getToken() {
        return token;
    }

    public List<String> getInterests() {
        return interests;
    }

    public void setDktInfo(Map<String, Object> dktInfo) {
        this.dktInfo = dktInfo;
    }
}
