/*
 * A ShopButton inflated from view_shop_button_highlighted instead of view_shop_button. Each of its
 * four constructors hands its arguments unchanged to ShopButton, which holds all behaviour.
 */
package com.application.xeropan.shop.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * The shop's highlighted product button, for the offer the shop puts forward.
 */
@EViewGroup(R.layout.view_shop_button_highlighted)
public class HighlightedShopButton extends ShopButton {

    public HighlightedShopButton(Context context) {
        super(context);
    }

    public HighlightedShopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightedShopButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HighlightedShopButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
