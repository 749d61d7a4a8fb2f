package com.application.xeropan.models;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;

/**
 * Replaces the part of a popup message matching imageKey with a drawable. A size or padding
 * resource id of 0 means none was given.
 */
public class ImageSpanDelegate {

    private String imageKey;
    private @DrawableRes int drawableResId;
    private @DimenRes int sizeResId;
    private @DimenRes int drawableBottomPaddingResId;

    public ImageSpanDelegate(String imageKey, @DrawableRes int drawableResId, @DimenRes int sizeResId) {
        this.imageKey = imageKey;
        this.drawableResId = drawableResId;
        this.sizeResId = sizeResId;
    }

    public ImageSpanDelegate(String imageKey, @DrawableRes int drawableResId, @DimenRes int sizeResId, @DimenRes int drawableBottomPaddingResId) {
        this(imageKey, drawableResId, sizeResId);
        this.drawableBottomPaddingResId = drawableBottomPaddingResId;
    }

    public int getDrawableBottomPaddingResId() {
        return drawableBottomPaddingResId;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public String getImageKey() {
        return imageKey;
    }

    public int getSizeResId() {
        return sizeResId;
    }
}
