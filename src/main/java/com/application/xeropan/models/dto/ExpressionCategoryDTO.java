/*
 * Expression category as sent by the server. It carries display data (icon, topic, name, label),
 * previous and next strings, several counts, payment and subscription state, pricing and its
 * expressions. isSkeleton and isChecked have no @SerializedName and are changed through their
 * setters.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.models.enums.SubscriptionState;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExpressionCategoryDTO extends DTO {

    private String icon;

    /**
     * The JSON key english_name is stored as topic, so getTopic returns that value while name
     * holds the JSON name.
     */
    @SerializedName("english_name")
    private String topic;

    private String name;

    private String previous;

    private String next;

    /**
     * user_expressions_count, expressions_count and count are read as separate counters;
     * getExpressionsCount uses none of them.
     */
    @SerializedName("user_expressions_count")
    private int userExpressionsCount;

    @SerializedName("expressions_count")
    private int allExpressionsCount;

    /**
     * Also filled from the expressionsInTestCount argument of the five-argument constructor.
     */
    private int count;

    @SerializedName("active_count")
    private int activeCount;

    @SerializedName("passive_count")
    private int passiveCount;

    @SerializedName("payment_status")
    private PaymentStatus paymentStatus;

    @SerializedName("header_info")
    private ExpressionHeaderInfoDTO expressionHeaderInfo;

    @SerializedName("state")
    private SubscriptionState subscriptionState;

    private PricingDTO pricing;

    private List<ExpressionDTO> expressions;

    private LabelDTO label;

    /**
     * Marks a placeholder category; only setSkeleton sets it.
     */
    private boolean isSkeleton;
    /**
     * Starts false; only setChecked changes it.
     */
    private boolean isChecked = false;

    public ExpressionCategoryDTO() {
    }

    public int getActiveCount() {
        return activeCount;
    }

    public int getAllExpressionsCount() {
        return allExpressionsCount;
    }

    public int getCount() {
        return count;
    }

    public ExpressionHeaderInfoDTO getExpressionHeaderInfo() {
        return expressionHeaderInfo;
    }

    public List<ExpressionDTO> getExpressions() {
        return expressions;
    }

    /**
     * Sums active and passive counts rather than reading expressions_count. E.g. 3 active and 5
     * passive give 8, whatever allExpressionsCount holds.
     */
    public int getExpressionsCount(){
        return activeCount + passiveCount;
    }

    public String getIcon() {
        return icon;
    }

    public LabelDTO getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getNext() {
        return next;
    }

    public int getPassiveCount() {
        return passiveCount;
    }

    public PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

    public String getPrevious() {
        return previous;
    }

    public PricingDTO getPricing() {
        return pricing;
    }

    public SubscriptionState getSubscriptionState() {
        return subscriptionState;
    }

    public String getTopic() {
        return topic;
    }

    public int getUserExpressionsCount() {
        return userExpressionsCount;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isSkeleton() {
        return isSkeleton;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }

    public void setAllExpressionsCount(int allExpressionsCount) {
        this.allExpressionsCount = allExpressionsCount;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setExpressionHeaderInfo(ExpressionHeaderInfoDTO expressionHeaderInfo) {
        this.expressionHeaderInfo = expressionHeaderInfo;
    }

    public void setExpressions(List<ExpressionDTO> expressions) {
        this.expressions = expressions;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLabel(LabelDTO label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void setPassiveCount(int passiveCount) {
        this.passiveCount = passiveCount;
    }

    public void setPaymentStatus(PaymentStatus paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public void setPricing(PricingDTO pricing) {
        this.pricing = pricing;
    }

    public void setSkeleton(boolean skeleton) {
        isSkeleton = skeleton;
    }

    public void setUserExpressionsCount(int userExpressionsCount) {
        this.userExpressionsCount = userExpressionsCount;
    }

    /**
     * Sets only id, name, count, payment status and pricing. Every other counter stays 0, and
     * expressions, label and subscription state stay null.
     */
    public ExpressionCategoryDTO(int id, String name, int expressionsInTestCount, PaymentStatus paymentStatus, PricingDTO pricing) {
        this.id = id;
        this.name = name;
        this.count = expressionsInTestCount;
        this.paymentStatus = paymentStatus;
        this.pricing = pricing;
    }
}
