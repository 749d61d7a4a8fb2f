/*
 * Single-thumb seek bar whose look and range are fixed in code. The overridden getters ignore the
 * TypedArray of XML attributes and return hard-coded colours, a range of 5 to 90 starting at 20,
 * and the level_chooser_thumb drawable. Thumb height and width both come from one constant.
 */
package com.application.xeropan.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.application.xeropan.R;

import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;

public class CustomSeekBar extends CrystalSeekbar {

    /**
     * A fixed value used for both thumb dimensions; nothing here scales it by screen density.
     */
    private final int mThumbsSize = 120;

    @Override
    public float getThumbHeight() {
        return mThumbsSize;
    }

    @Override
    public float getThumbWidth() {
        return mThumbsSize;
    }

    public CustomSeekBar(Context ctx) {
        super(ctx);
    }

    public CustomSeekBar(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public CustomSeekBar(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    /**
     * The colour getters ignore the attributes they receive, so XML colour settings on this view
     * have no effect.
     */
    @Override
    protected int getLeftThumbColor(TypedArray a) {
        return Color.parseColor("#058EB7");
    }

    @Override
    protected int getLeftThumbColorPressed(TypedArray a) {
        return Color.parseColor("#046887");
    }

    @Override
    protected int getBarColor(TypedArray a) {
        return Color.parseColor("#A0E3F7");
    }

    @Override
    protected int getBarHighlightColor(TypedArray a) {
        return Color.parseColor("#53C9ED");
    }

    /**
     * The range is 5 to 90 and the thumb starts at 20, whatever the layout attributes say.
     */
    @Override
    protected float getMinValue(TypedArray a) {
        return 5f;
    }

    @Override
    protected float getMaxValue(TypedArray a) {
        return 90f;
    }

    @Override
    protected float getMinStartValue(TypedArray a) {
        return 20f;
    }

    @Override
    protected Drawable getLeftDrawable(TypedArray a) {
        return androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.level_chooser_thumb);
    }

    /**
     * The pressed state returns the same drawable as the normal state.
     */
    @Override
    protected Drawable getLeftDrawablePressed(TypedArray a) {
        return androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.level_chooser_thumb);
    }
}
