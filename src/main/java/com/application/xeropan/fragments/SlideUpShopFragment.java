package com.application.xeropan.fragments;

import com.application.xeropan.R;

import org.androidannotations.annotations.EFragment;

/**
 * The shop that slides up over a screen and can be closed. Its products are fetched each time it
 * comes on screen.
 */
@EFragment(R.layout.fragment_ux_shop)
public class SlideUpShopFragment extends UxShopFragment {

    @Override
    protected void onScreen(boolean onScreen) {
        if (onScreen) {
            fetchProductsWithPrice();
        }
    }

    @Override
    protected boolean canDismiss() {
        return true;
    }
}
