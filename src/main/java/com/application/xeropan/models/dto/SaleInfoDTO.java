package com.application.xeropan.models.dto;

/**
 * A running sale, shown in the sales popup.
 */
public class SaleInfoDTO extends DTO {

    private String title;

    private String message;

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
