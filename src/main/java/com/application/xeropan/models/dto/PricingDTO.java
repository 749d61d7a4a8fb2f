/*
 * Carries a price for a tradable content item along with its start and end dates and a type
 * string. Gson fills it from snake_case keys, or code creates it locally with only a price.
 */
package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PricingDTO extends DTO {

    @SerializedName("end_date")
    private Date endDate;

    private int price;

    @SerializedName("start_date")
    private Date startDate;

    @SerializedName("tradable_content_id")
    private int tradableContentId;

    private String type;

    public Date getEndDate() {
        return endDate;
    }

    public int getPrice() {
        return price;
    }

    public Date getStartDate() {
        return startDate;
    }

    public int getTradableContentId() {
        return tradableContentId;
    }

    public String getType() {
        return type;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setTradableContentId(int tradableContentId) {
        this.tradableContentId = tradableContentId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PricingDTO() {
    }

    /**
     * Sets only the price. Both dates stay null, the content id stays 0 and the type stays null.
     */
    public PricingDTO(int price) {
        this.price = price;
    }
}
