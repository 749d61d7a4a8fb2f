/*
 * AppCompatImageView that measures itself as a square by passing the parent's width constraint for
 * both dimensions, so the height constraint never affects its size.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * For example, an exact width of 200px gives a 200x200 view whatever the height spec is.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Make it a square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
