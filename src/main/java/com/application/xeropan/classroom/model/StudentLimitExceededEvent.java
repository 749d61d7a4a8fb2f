package com.application.xeropan.classroom.model;

/**
 * Carries the text shown in the student limit popup's placeholder.
 */
public class StudentLimitExceededEvent {

    private String placeholder;

    public StudentLimitExceededEvent(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getPlaceholder() {
        return placeholder;
    }
}
