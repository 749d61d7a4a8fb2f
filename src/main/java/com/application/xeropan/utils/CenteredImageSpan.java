/*
 * Draws a drawable inline in text at a fixed width and height and shifts it vertically against the
 * line's font metrics. draw and getSize both fetch the drawable through getCachedDrawable, which
 * keeps one instance behind a weak reference and resets its bounds on each call. extraLineSpace
 * and bottomPadding can be set after construction, and each lifts the image up by that many
 * pixels.
 */
package com.application.xeropan.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {

    private int width;
    private int height;
    protected int extraLineSpace;
    private int bottomPadding;
    private int rightMargin;
    private WeakReference<Drawable> mDrawableRef;

    public CenteredImageSpan(Context context, int drawableResId, int height) {
        super(context, drawableResId);
        this.height = height;
        // Square by default: width copies height, and rightMargin stays 0.
        this.width = height;
    }

    public CenteredImageSpan(Context context, int drawableResId, int height, int width, int rightMargin) {
        super(context, drawableResId);
        this.height = height;
        this.width = width;
        this.rightMargin = rightMargin;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        Drawable b = getCachedDrawable();
        canvas.save();

        int basePadding = height;
        // Bounds bottom equals height, so this is bottom - height + (height - descent + ascent)/2.
        // Example: bottom 100, height 40, descent 10, ascent -30 gives 100 - 40 + 0 = 60, so the
        // image spans 60 to 100. With height 60 it gives 50, so the image reaches 10 px below
        // bottom.
        int transY = bottom - b.getBounds().bottom + (basePadding - paint.getFontMetricsInt().descent + paint.getFontMetricsInt().ascent) / 2;
        transY = transY - extraLineSpace - bottomPadding;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    protected Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        // Rebuilds from getDrawable on first use, or when garbage collection has cleared the weak
        // reference.
        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<Drawable>(d);
        }
        // Bounds are reset on every call, so the configured width and height override the
        // drawable's own size.
        d.setBounds(0, 0, width, height);
        return d;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        // Copies the paint's own metrics, so the image does not change the line height.
        if (fm != null) {
            fm.ascent = paint.getFontMetricsInt().ascent;
            fm.descent = paint.getFontMetricsInt().descent;
            fm.top = paint.getFontMetricsInt().top;
            fm.bottom = paint.getFontMetricsInt().bottom;
        }

        // The horizontal advance is the configured width plus rightMargin.
        return rect.right + rightMargin;
    }

    public void setExtraLineSpace(int extraLineSpace) {
        this.extraLineSpace = extraLineSpace;
    }

    public void setBottomPadding(int basePadding) {
        this.bottomPadding = basePadding;
    }
}
