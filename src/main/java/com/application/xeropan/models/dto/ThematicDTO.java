/*
 * Describes one thematic unit of lessons and the user's progress in it: lesson groups, solved
 * count, stars, completion percentage, statistics, recommendations, pricing and payment status.
 * Gson fills all of these from the annotated keys. The lesson group list starts empty rather than
 * null, and getOrder returns the inherited id, so order and id are always the same number. Apart
 * from those two points, each getter returns the value stored by JSON or a setter.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.models.enums.ThematicType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ThematicDTO extends DTO {

    @SerializedName("last_solved_lesson_id")
    private int lastSolvedLessonId;

    @SerializedName("max_stars")
    private int maxStars;

    @SerializedName("name")
    private String name;

    /**
     * A float read from the percentage key; nothing here limits its range.
     */
    @SerializedName("percentage")
    private float percentage;

    @SerializedName("solved_lessons_count")
    private int solvedLessonsCount;

    @SerializedName("thematic_statistic")
    private ThematicStatisticDTO statistic;

    /**
     * Starts as an empty ArrayList, which Gson keeps when lesson_groups is absent. Callers can
     * iterate it without a null check unless the JSON sends null or setLessonGroups receives null.
     */
    @SerializedName(value = "lesson_groups")
    private List<LessonGroupDTO> lessonGroups = new ArrayList<>();

    @SerializedName("more_lessons")
    private LessonRecommendationsDTO lessonRecommendations;

    @SerializedName("main_image_name")
    private String illustrationImageRes;

    @SerializedName("thematic_type")
    private ThematicType thematicType;

    @SerializedName("icon")
    private String icon;

    /**
     * A nested pricing object. It stays null when the JSON carries none.
     */
    private PricingDTO pricing;

    @SerializedName("payment_status")
    private PaymentStatus paymentStatus;

    public ThematicDTO() {

    }

    /**
     * Sets the id through the inherited setter, so getOrder returns this id. All other fields keep
     * their defaults, and the lesson groups stay an empty list.
     */
    public ThematicDTO(int id, String icon) {
        setId(id);
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public String getIllustrationImageRes() {
        return illustrationImageRes;
    }

    public int getLastSolvedLessonId() {
        return lastSolvedLessonId;
    }

    public List<LessonGroupDTO> getLessonGroups() {
        return lessonGroups;
    }

    public LessonRecommendationsDTO getLessonRecommendations() {
        return lessonRecommendations;
    }

    public int getMaxStars() {
        return maxStars;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the inherited id; there is no separate order field.
     */
    public int getOrder() {
        return id;
    }

    public PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

    public float getPercentage() {
        return percentage;
    }

    public PricingDTO getPricing() {
        return pricing;
    }

    public int getSolvedLessonsCount() {
        return solvedLessonsCount;
    }

    public ThematicStatisticDTO getStatistic() {
        return statistic;
    }

    public ThematicType getThematicType() {
        return thematicType;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLastSolvedLessonId(int lastSolvedLessonId) {
        this.lastSolvedLessonId = lastSolvedLessonId;
    }

    public void setLessonGroups(List<LessonGroupDTO> lessonGroups) {
        this.lessonGroups = lessonGroups;
    }

    public void setLessonRecommendations(LessonRecommendationsDTO lessonRecommendations) {
        this.lessonRecommendations = lessonRecommendations;
    }

    public void setMaxStars(int maxStars) {
        this.maxStars = maxStars;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaymentStatus(PaymentStatus paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public void setPricing(PricingDTO pricing) {
        this.pricing = pricing;
    }

    public void setSolvedLessonsCount(int solvedLessonsCount) {
        this.solvedLessonsCount = solvedLessonsCount;
    }

    public void setStatistic(ThematicStatisticDTO statistic) {
        this.statistic = statistic;
    }

    public void setThematicType(ThematicType thematicType) {
        this.thematicType = thematicType;
    }
}
