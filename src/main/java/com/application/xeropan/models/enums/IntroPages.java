/*
 * Pairs each onboarding page's text with its image. values() returns the pages in declaration
 * order, first to third, so an index or ordinal() picks a page.
 */
package com.application.xeropan.models.enums;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.application.xeropan.R;

/**
 * The pages of the onboarding story: a text and an image each.
 */
public enum IntroPages {
    /**
     * Each page's text and image share its number, with story_page_1 for the first.
     */
    MEET_THE_ISLANDS(R.string.story_page_1, R.drawable.story_page_1),
    LEARN_ON_THE_WAY(R.string.story_page_2, R.drawable.story_page_2),
    COLLECT_STARS(R.string.story_page_3, R.drawable.story_page_3);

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
