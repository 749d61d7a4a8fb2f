package com.application.xeropan.utils;

import androidx.annotation.ColorRes;

/**
 * The colors that belong to an island (a level of the map).
 */
public class IslandRes implements java.io.Serializable {

    private final @ColorRes int proBannerColorRes;

    public IslandRes(@ColorRes int proBannerColorRes) {
        this.proBannerColorRes = proBannerColorRes;
    }

    public int getProBannerColorRes() {
        return proBannerColorRes;
    }
}
