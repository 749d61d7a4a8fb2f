/*
 * Describes a store product offer: its store id, name, renewal period, discount, best-deal label
 * and flag, and trial flag, filled by Gson from the annotated keys. Two fields start with defaults
 * that hold unless JSON or a setter replaces them: the discounted product id starts as a fixed
 * store id, and subscription starts true. The getters return stored values unchanged.
 */
package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

public class ProductInfoDTO extends DTO {

    /**
     * Gson builds instances through the no-argument constructor, so this initializer runs first.
     * The value survives whenever the JSON lacks discounted_product_playstore_id.
     */
    @SerializedName("discounted_product_playstore_id")
    private String discountedProductId = "playstore_01_1_s_001";

    @SerializedName("renew_month_period")
    private int monthPeriod;

    /**
     * Starts true, so isSubscription returns true unless JSON or setSubscription supplies false.
     */
    private boolean subscription = true;

    @SerializedName("playstore_id")
    private String playStoreId;

    private String name;

    @SerializedName("analytic_key")
    private String analyticKey;

    @SerializedName("discount_percentage")
    private int discountPercentage;

    @SerializedName("best_deal_label")
    private String bestDealLabel;

    @SerializedName("best_deal")
    private boolean bestDeal;

    @SerializedName("has_trial_period")
    private boolean hasTrialPeriod;

    public String getAnalyticKey() {
        return analyticKey;
    }

    public String getBestDealLabel() {
        return bestDealLabel;
    }

    public int getDiscountPercentage() {
        return discountPercentage;
    }

    public String getDiscountedProductId() {
        return discountedProductId;
    }

    public int getMonthPeriod() {
        return monthPeriod;
    }

    public String getName() {
        return name;
    }

    public String getPlayStoreId() {
        return playStoreId;
    }

    /**
     * Returns the has_trial_period flag; this accessor is named has rather than get or is.
     */
    public boolean hasTrialPeriod() {
        return hasTrialPeriod;
    }

    public boolean isBestDeal() {
        return bestDeal;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public void setAnalyticKey(String analyticKey) {
        this.analyticKey = analyticKey;
    }

    public void setBestDeal(boolean bestDeal) {
        this.bestDeal = bestDeal;
    }

    public void setBestDealLabel(String bestDealLabel) {
        this.bestDealLabel = bestDealLabel;
    }

    public void setDiscountPercentage(int discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public void setDiscountedProductId(String discountedProductId) {
        this.discountedProductId = discountedProductId;
    }

    public void setHasTrialPeriod(boolean hasTrialPeriod) {
        this.hasTrialPeriod = hasTrialPeriod;
    }

    public void setMonthPeriod(int monthPeriod) {
        this.monthPeriod = monthPeriod;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayStoreId(String playStoreId) {
        this.playStoreId = playStoreId;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public ProductInfoDTO() {
    }

    /**
     * Sets only the store id. The discounted id and subscription keep their initial defaults.
     */
    public ProductInfoDTO(String playStoreId) {
        this.playStoreId = playStoreId;
    }

    /**
     * Sets only the renewal period, leaving the store id null and the two initialized fields at
     * their defaults.
     */
    public ProductInfoDTO(int monthPeriod) {
        this.monthPeriod = monthPeriod;
    }
}
