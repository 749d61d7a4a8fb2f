/*
 * Stand-in for crystalrangeseekbar's single-thumb seek bar (the library is not served): a bar
 * with a highlighted part up to the value and a thumb the user drags, between a minimum and a
 * maximum. A subclass gives its colours, drawables and values through the protected hooks.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CrystalSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TypedArray attributes;
    private float value;
    private boolean pressed;

    public CrystalSeekbar(Context context) {
        this(context, null);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Asks for no attributes, so the array holds none, where the library reads its
        // CrystalSeekbar attributes from the layout here.
        attributes = context.obtainStyledAttributes(attrs, new int[0], defStyle, 0);
        value = getMinStartValue(attributes);
    }

    public float getThumbWidth() {
        return 48;
    }

    public float getThumbHeight() {
        return 48;
    }

    /**
     * These colour and value hooks ignore the array and return fixed values, where the library's
     * hooks read the view's XML attributes and fall back to defaults such as a minimum of 0 and a
     * maximum of 100.
     */
    protected int getLeftThumbColor(TypedArray a) {
        return 0xFF808080;
    }

    protected int getLeftThumbColorPressed(TypedArray a) {
        return 0xFF404040;
    }

    protected int getBarColor(TypedArray a) {
        return 0xFFC0C0C0;
    }

    protected int getBarHighlightColor(TypedArray a) {
        return 0xFF606060;
    }

    protected float getMinValue(TypedArray a) {
        return 0;
    }

    protected float getMaxValue(TypedArray a) {
        return 100;
    }

    protected float getMinStartValue(TypedArray a) {
        return getMinValue(a);
    }

    protected Drawable getLeftDrawable(TypedArray a) {
        return null;
    }

    protected Drawable getLeftDrawablePressed(TypedArray a) {
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) getThumbHeight(), heightMeasureSpec));
    }

    private float thumbCentre() {
        float min = getMinValue(attributes);
        float share = (value - min) / (getMaxValue(attributes) - min);
        return getThumbWidth() / 2 + share * (getWidth() - getThumbWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        float x = thumbCentre();
        paint.setStrokeWidth(getThumbHeight() / 6);
        paint.setColor(getBarColor(attributes));
        canvas.drawLine(getThumbWidth() / 2, middle, getWidth() - getThumbWidth() / 2, middle, paint);
        paint.setColor(getBarHighlightColor(attributes));
        canvas.drawLine(getThumbWidth() / 2, middle, x, middle, paint);
        Drawable thumb = pressed ? getLeftDrawablePressed(attributes) : getLeftDrawable(attributes);
        if (thumb != null) {
            thumb.setBounds((int) (x - getThumbWidth() / 2), (int) (middle - getThumbHeight() / 2),
                    (int) (x + getThumbWidth() / 2), (int) (middle + getThumbHeight() / 2));
            thumb.draw(canvas);
        } else {
            paint.setColor(pressed ? getLeftThumbColorPressed(attributes) : getLeftThumbColor(attributes));
            canvas.drawCircle(x, middle, getThumbWidth() / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float min = getMinValue(attributes);
        float max = getMaxValue(attributes);
        float share = (event.getX() - getThumbWidth() / 2) / (getWidth() - getThumbWidth());
        value = Math.max(min, Math.min(max, min + share * (max - min)));
        pressed = event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL;
        invalidate();
        return true;
    }
}
