/*
 * Carries a profile's star counts and the learned language id, and turns that id into a
 * SelectableLanguageRes value.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.SelectableLanguageRes;
import com.google.gson.annotations.SerializedName;

public class LanguageProgressDTO extends DTO {

    @SerializedName("collected_stars")
    protected int collectedStars;

    @SerializedName("is_new_profile")
    protected boolean isNewProfile;

    @SerializedName("learned_language_id")
    protected int learnedLanguageId;

    @SerializedName("max_stars")
    protected int maxStars;

    public int getCollectedStars() {
        return collectedStars;
    }

    public SelectableLanguageRes getLearnedLanguage() {
        // Maps 1 to ENGLISH, 2 to GERMAN, 3 to SPANISH and 4 to FRENCH; any other id, including 0
        // when the learned_language_id key is absent, falls back to ENGLISH.
        switch (learnedLanguageId) {
            case 1:
                return SelectableLanguageRes.ENGLISH;

            case 2:
                return SelectableLanguageRes.GERMAN;

            case 3:
                return SelectableLanguageRes.SPANISH;
            case 4:
                return SelectableLanguageRes.FRENCH;
            default:
                return SelectableLanguageRes.ENGLISH;

        }
    }

    public int getMaxStars() {
        return maxStars;
    }

    public boolean isNewProfile() {
        return isNewProfile;
    }

    /**
     * Only the star counts have setters; isNewProfile and the language id come from JSON or
     * subclasses, since those fields are protected.
     */
    public void setCollectedStars(int collectedStars) {
        this.collectedStars = collectedStars;
    }

    public void setMaxStars(int maxStars) {
        this.maxStars = maxStars;
    }
}
