/*
 * ImageSwitcher that measures itself as a square whose side follows the width constraint from its
 * parent, ignoring the height constraint.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageSwitcher;

public class SquareImageSwitcher extends ImageSwitcher {

    public SquareImageSwitcher(Context context) {
        super(context);
    }

    public SquareImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height == Width
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
