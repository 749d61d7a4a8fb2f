package com.application.xeropan.models.dto;

/**
 * The number shown on a badge.
 */
public class BadgeInfo extends DTO {

    private int count;

    public int getCount() {
        return count;
    }
}
