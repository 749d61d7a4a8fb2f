/*
 * A text view that shows the discount string exactly as given. It adds no layout or styling of its
 * own, so its look comes from the XML attributes or style it is created with.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The small label that shows a product's discount, for example "-50%".
 */
public class DiscountLabel extends AppCompatTextView {

    public DiscountLabel(Context context) {
        super(context);
    }

    public DiscountLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscountLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(String discount) {
        setText(discount);
    }
}
