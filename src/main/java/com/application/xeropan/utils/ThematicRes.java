package com.application.xeropan.utils;

import androidx.annotation.ColorRes;

/**
 * The colors of a thematic (lesson group) screen, looked up by the thematic's illustration name.
 */
public class ThematicRes {

    private final @ColorRes int primaryColorRes;
    private final @ColorRes int secondaryColorRes;

    public ThematicRes(@ColorRes int primaryColorRes, @ColorRes int secondaryColorRes) {
        this.primaryColorRes = primaryColorRes;
        this.secondaryColorRes = secondaryColorRes;
    }

    public int getPrimaryColorRes() {
        return primaryColorRes;
    }

    public int getSecondaryColorRes() {
        return secondaryColorRes;
    }
}
