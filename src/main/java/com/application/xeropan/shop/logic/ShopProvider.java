package com.application.xeropan.shop.logic;

import com.application.xeropan.fragments.UxShopFragment;

/**
 * A screen that hosts the shop fragment and hears when it is connected to billing.
 */
public interface ShopProvider {

    /**
     * What the shop was set up for on the hosting screen.
     */
    enum ProvideFor {
        BANNER,
        TIMER,
        ADVERTISEMENT,
        PRO_POPUP,
        FULL_SCREEN_SALES_POPUP
    }

    UxShopFragment getShop();

    void showShop();

    void shopReadyAndConnected(ProvideFor provideFor);
}
