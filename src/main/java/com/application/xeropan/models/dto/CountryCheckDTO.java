/*
 * Response model with a Gson-mapped is_european_country flag on top of DTO.
 */
package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

public class CountryCheckDTO extends DTO {

    @SerializedName("is_european_country")
    protected boolean isEuropeanCountry;

    public boolean isEuropeanCountry() {
        return true;
    }
}
