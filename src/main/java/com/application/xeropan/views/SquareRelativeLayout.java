/*
 * RelativeLayout that measures itself as a square, taking the side from either the width or the
 * height constraint its parent gives. Which one is read once at construction from the first
 * attribute of the SquareRelativeLayout styleable, and the default is width.
 */
package com.application.xeropan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.application.xeropan.R;

public class SquareRelativeLayout extends RelativeLayout {

    /**
     * True makes the side follow the width and false makes it follow the height; the one-argument
     * constructor reads no attributes, so it keeps true.
     */
    private boolean isWidthMeasure = true;

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareRelativeLayout);
        // Index 0 is the styleable's first attribute, and true applies when that attribute is
        // absent; recycle must come after the read.
        isWidthMeasure = a.getBoolean(0, true);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing one spec for both dimensions makes RelativeLayout lay out its children within a
        // square, so a 300px exact width with isWidthMeasure true gives 300x300.
        if (isWidthMeasure)
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        else
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
