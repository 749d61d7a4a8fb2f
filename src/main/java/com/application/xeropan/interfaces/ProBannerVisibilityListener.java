/*
 * Single callback receiving the new visibility as a boolean.
 */
package com.application.xeropan.interfaces;

public interface ProBannerVisibilityListener {
    void onVisibilityChange(boolean visible);
}
