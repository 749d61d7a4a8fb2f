/*
 * Holds a language code with its collected and maximum star counts. All three are set once in the
 * constructor and can then only be read, as the class has no setters.
 */
package com.application.xeropan.models;

/**
 * The stars collected in one learned language.
 */
public class CollectedStarsModel {

    private String languageCode;
    private int collectedStars;
    private int maxStars;

    public CollectedStarsModel(String languageCode, int collectedStars, int maxStars) {
        this.languageCode = languageCode;
        this.collectedStars = collectedStars;
        this.maxStars = maxStars;
    }

    public int getCollectedStars() {
        return collectedStars;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public int getMaxStars() {
        return maxStars;
    }
}
