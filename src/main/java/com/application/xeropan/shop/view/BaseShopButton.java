/*
 * A ShopButton inflated from view_shop_button. Its four constructors only pass their arguments on
 * to ShopButton, so the behaviour lives there, and only the layout sets it apart from
 * HighlightedShopButton.
 */
package com.application.xeropan.shop.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * The shop's regular product button.
 */
@EViewGroup(R.layout.view_shop_button)
public class BaseShopButton extends ShopButton {

    public BaseShopButton(Context context) {
        super(context);
    }

    public BaseShopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseShopButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseShopButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
