package com.application.xeropan.models.enums;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * The pages of the onboarding story: a text and an image each.
 */
public enum IntroPages {
    ;

    private final @StringRes int textRes;
    private final @DrawableRes int imageRes;

    IntroPages(@StringRes int textRes, @DrawableRes int imageRes) {
        this.textRes = textRes;
        this.imageRes = imageRes;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getTextRes() {
        return textRes;
    }
}
