package com.application.xeropan.models.enums;

/**
 * The parts of the profile the server is asked for, sent as a comma separated list.
 */
public enum ProfileScopes {
    USER("user"),
    LANGUAGE_PROGRESS("language_progress");

    private final String value;

    ProfileScopes(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static String getForLanguageProgress() {
        return USER.getValue() + "," + LANGUAGE_PROGRESS.getValue();
    }

    public static String getForSimpleUser() {
        return USER.getValue();
    }
}
