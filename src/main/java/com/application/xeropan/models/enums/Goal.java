package com.application.xeropan.models.enums;

/**
 * The learning goal chosen on onboarding. Its stored value is its ordinal, so SettingsActivity can
 * compare the stored goal with Goal.SKIP.ordinal().
 */
public enum Goal {
    SKIP,
    CARRIER,
    TRAVELING,
    LANGUAGE_EXAM;

    public int getGoalValue() {
        return ordinal();
    }
}
