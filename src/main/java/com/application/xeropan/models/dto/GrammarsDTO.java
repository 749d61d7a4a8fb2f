/*
 * Holds one grammar group as read by Gson: its lessons, lesson counts, level, name, payment status
 * and pricing, plus an isSkeleton flag for placeholders. getPercentage turns the two lesson counts
 * into a whole-number share, and clone copies the group for code that needs a separate instance.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.PaymentStatus;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GrammarsDTO extends DTO implements Cloneable {
    private List<LessonDTO> lessons = new ArrayList<>();

    private boolean isSkeleton = false;

    /**
     * super.clone already copies every field shallowly, and the setter calls then assign the same
     * values again; the lessons list stays shared, so adding or removing lessons through either
     * object shows in both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        GrammarsDTO clone = (GrammarsDTO) super.clone();

        clone.setSkeleton(isSkeleton);
        clone.setAvailableLessonsCount(availableLessonsCount);
        clone.setLessonsCount((lessonsCount));
        clone.setLevel(level);
        clone.setName(name);
        clone.setPaymentStatus(paymentStatus);
        clone.setPricing(pricing);
        clone.setId(id);
        clone.setLessons(lessons);

        return clone;
    }

    @SerializedName("available_lessons_count")
    private int availableLessonsCount;

    @SerializedName("lessons_count")
    private int lessonsCount;
    private int level;

    @SerializedName("name")
    private String name;

    @SerializedName("payment_status")
    private PaymentStatus paymentStatus;

    private PricingDTO pricing;

    public GrammarsDTO() {
    }

    public int getAvailableLessonsCount() {
        return availableLessonsCount;
    }

    public List<LessonDTO> getLessons() {
        return lessons;
    }

    public int getLessonsCount() {
        return lessonsCount;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * Divides in float and truncates: 3 available of 8 lessons gives 0.375 * 100 = 37.5, returned
     * as 37. With lessonsCount 0, an available count of 0 gives NaN, cast to 0, and a positive one
     * gives Infinity, cast to Integer.MAX_VALUE.
     */
    public int getPercentage() {
        return (int) (((float) availableLessonsCount / lessonsCount) * 100);
    }

    public PricingDTO getPricing() {
        return pricing;
    }

    public boolean isSkeleton() {
        return isSkeleton;
    }

    public void setAvailableLessonsCount(int availableLessonsCount) {
        this.availableLessonsCount = availableLessonsCount;

    }

    public void setLessons(List<LessonDTO> lessons) {
        this.lessons = lessons;
    }

    public void setLessonsCount(int lessonsCount) {
        this.lessonsCount = lessonsCount;

    }

    public void setLevel(int level) {
        this.level = level;

    }

    public void setName(String name) {
        this.name = name;

    }

    public void setPaymentStatus(PaymentStatus paymentStatus) {
        this.paymentStatus = paymentStatus;

    }

    public void setPricing(PricingDTO pricing) {
        this.pricing = pricing;

    }

    public void setSkeleton(boolean skeleton) {
        isSkeleton = skeleton;

    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public GrammarsDTO(List<LessonDTO> lessons) {
        this.lessons = lessons;
    }

    /**
     * Lessons stay the empty list from the initializer, and name, pricing and payment status stay
     * null.
     */
    public GrammarsDTO(int id, int availableLessonsCount, int lessonsCount) {
        setId(id);
        this.availableLessonsCount = availableLessonsCount;
        this.lessonsCount = lessonsCount;


    }
}
