/*
 * Coupon record with code, value, activation and expiration dates and a Gson-mapped coupon type.
 * It extends DTO for id and errors.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.CouponType;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CouponDTO extends DTO {

    private String code;

    private int value;

    /**
     * Parsed into java.util.Date by Gson, so the accepted text format depends on the Gson
     * instance's date settings.
     */
    @SerializedName("activation_date")
    private Date activationDate;

    @SerializedName("expiration_date")
    private Date expirationDate;

    @SerializedName("coupon_type")
    private CouponType couponType;

    public CouponDTO() {
    }

    public Date getActivationDate() {
        return activationDate;
    }

    public String getCode() {
        return code;
    }

    public CouponType getCouponType() {
        return couponType;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public int getValue() {
        return value;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCouponType(CouponType couponType) {
        this.couponType = couponType;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Sets code, value and both dates; couponType stays null and id stays 0.
     */
    public CouponDTO(String code, int value, Date activationDate, Date expirationDate){
        this.code = code;
        this.value = value;
        this.activationDate = activationDate;
        this.expirationDate = expirationDate;
    }
}
