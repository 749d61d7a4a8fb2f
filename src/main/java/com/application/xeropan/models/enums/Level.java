/*
 * Each constant fixes a numeric value plus icon, title and description resources. Here the value
 * equals the ordinal, running 0 to 7 in declaration order. It is still a separate field, so code
 * that stores a level should use getValue rather than ordinal().
 */
package com.application.xeropan.models.enums;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.application.xeropan.R;

/**
 * The language levels the user can start from, in order: the value stored and sent to the
 * server, the icon, the title and the description (which takes the language's name).
 * StartFragment offers the switch to English from level 7.
 */
public enum Level {
    /**
     * Each icon's number matches its value, from ic_level_0 for 0 up to ic_level_7 for PROFICIENT.
     */
    ABSOLUTE_BEGINNER(0, R.drawable.ic_level_0, R.string.level_title_absolute_beginner, R.string.level_description_absolute_beginner),
    BEGINNER(1, R.drawable.ic_level_1, R.string.level_title_beginner, R.string.level_description_beginner),
    ELEMENTARY(2, R.drawable.ic_level_2, R.string.level_title_elementary, R.string.level_description_elementary),
    PRE_INTERMEDIATE(3, R.drawable.ic_level_3, R.string.level_title_pre_intermediate, R.string.level_description_pre_intermediate),
    INTERMEDIATE(4, R.drawable.ic_level_4, R.string.level_title_intermediate, R.string.level_description_intermediate),
    UPPER_INTERMEDIATE(5, R.drawable.ic_level_5, R.string.level_title_upper_intermediate, R.string.level_description_upper_intermediate),
    ADVANCED(6, R.drawable.ic_level_6, R.string.level_title_advanced, R.string.level_description_advanced),
    PROFICIENT(7, R.drawable.ic_level_7, R.string.level_title_proficient, R.string.level_description_proficient);

    /**
     * To turn a stored number back into a Level, compare getValue across values(); for 3 that
     * finds PRE_INTERMEDIATE.
     */
    private final int value;
    private final @DrawableRes int iconResource;
    private final @StringRes int titleResource;
    private final @StringRes int descriptionResource;

    Level(int value, @DrawableRes int iconResource, @StringRes int titleResource, @StringRes int descriptionResource) {
        this.value = value;
        this.iconResource = iconResource;
        this.titleResource = titleResource;
        this.descriptionResource = descriptionResource;
    }

    public int getDescriptionResource() {
        return descriptionResource;
    }

    public int getIconResource() {
        return iconResource;
    }

    public int getTitleResource() {
        return titleResource;
    }

    /**
     * Returns 0 for ABSOLUTE_BEGINNER through 7 for PROFICIENT, so a check for level 7 matches
     * only PROFICIENT.
     */
    public int getValue() {
        return value;
    }
}
