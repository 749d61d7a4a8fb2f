/*
 * Describes one entry in the shop list: a coin pack, the ad-free option, or a free-coin action
 * such as inviting friends or watching ads. Price, currency, coin count, saving, discount and
 * coupon flag come from JSON or the long constructor. The shorter constructors set obtainedCoins,
 * the scale-down and disabled flags and the list view type when code builds entries itself. Unlike
 * its neighbours it does not extend DTO, and its id is a ShopItem constant rather than a number.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.ShopListItemViewType;
import com.google.gson.annotations.SerializedName;

public class ShopItemDTO {

    public enum ShopItem {
        @SerializedName("xc_s_pack")
        XC_S_PACKAGE("xc_s_pack"),
        @SerializedName("xc_m_pack")
        XC_M_PACKAGE("xc_m_pack"),
        @SerializedName("xc_large_pack")
        XC_L_PACKAGE("xc_large_pack"),
        @SerializedName("xc_xl_pack")
        XC_XL_PACKAGE("xc_xl_pack"),
        @SerializedName("ad_free")
        AD_FREE("ad_free"),
        @SerializedName("free_xc")
        FREE_XC("free_xc"),
        @SerializedName("invite_friends")
        INVITE_FRIENDS("invite_friends"),
        @SerializedName("watch_ads")
        WATCH_ADS("watch_ads"),
        @SerializedName("facebook_like")
        FACEBOOK_LIKE("facebook_like"),
        @SerializedName("twitter_follow")
        TWITTER_FOLLOW("twitter_follow");

        /**
         * Differs from Enum.name(). For XC_L_PACKAGE, name() gives "XC_L_PACKAGE" while this field
         * holds "xc_large_pack".
         */
        private final String name;

        ShopItem(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Holds a ShopItem constant, so the JSON value must match one of the annotated strings. Gson's
     * enum adapter leaves the field null for an unknown string.
     */
    private ShopItem id;
    private double price;
    private String currency;
    private int coin;
    private int saving;
    private boolean hot;
    /**
     * The JSON key is discount, while the field and its accessors use discountPercent.
     */
    @SerializedName("discount")
    private int discountPercent;
    private boolean translatable;
    @SerializedName("active_coupon")
    private boolean activeCoupon;

    /**
     * This field and the next three have no key annotation; only the shorter constructors and the
     * setters assign them.
     */
    private int obtainedCoins;
    private boolean isScaleDown;
    private boolean isDisabled;

    private ShopListItemViewType shopListItemViewType;

    public int getCoin() {
        return coin;
    }

    public String getCurrency() {
        return currency;
    }

    public int getDiscountPercent() {
        return discountPercent;
    }

    public ShopItem getId() {
        return id;
    }

    public int getObtainedCoins() {
        return obtainedCoins;
    }

    public double getPrice() {
        return price;
    }

    public int getSaving() {
        return saving;
    }

    public ShopListItemViewType getShopListItemViewType() {
        return shopListItemViewType;
    }

    public boolean isActiveCoupon() {
        return activeCoupon;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public boolean isHot() {
        return hot;
    }

    public boolean isScaleDown() {
        return isScaleDown;
    }

    public boolean isTranslatable() {
        return translatable;
    }

    public void setActiveCoupon(boolean activeCoupon) {
        this.activeCoupon = activeCoupon;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDisabled(boolean disabled) {
        isDisabled = disabled;
    }

    public void setDiscountPercent(int discountPercent) {
        this.discountPercent = discountPercent;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public void setId(ShopItem id) {
        this.id = id;
    }

    public void setIsScaleDown(boolean scaleDown) {
        isScaleDown = scaleDown;
    }

    public void setObtainedCoins(int obtainedCoins) {
        this.obtainedCoins = obtainedCoins;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSaving(int saving) {
        this.saving = saving;
    }

    public void setShopListItemViewType(ShopListItemViewType shopListItemViewType) {
        this.shopListItemViewType = shopListItemViewType;
    }

    public void setTranslatable(boolean translatable) {
        this.translatable = translatable;
    }

    public ShopItemDTO() {
    }

    /**
     * Server-style constructor. obtainedCoins, isScaleDown, isDisabled and shopListItemViewType
     * keep their defaults of 0, false, false and null.
     */
    public ShopItemDTO(ShopItem id, double price, String currency, int coin, int saving, boolean hot, int discountPercent, boolean translatable, boolean activeCoupon) {
        this.id = id;
        this.price = price;
        this.currency = currency;
        this.coin = coin;
        this.saving = saving;
        this.hot = hot;
        this.discountPercent = discountPercent;
        this.translatable = translatable;
        this.activeCoupon = activeCoupon;
    }

    /**
     * Each of the next four constructors adds one field to the previous one. Anything not passed
     * stays 0, false or null, so price, currency and coin are unset.
     */
    public ShopItemDTO(ShopItem id, int obtainedCoins, boolean translatable) {
        this.id = id;
        this.obtainedCoins = obtainedCoins;
        this.translatable = translatable;
    }

    public ShopItemDTO(ShopItem id, int obtainedCoins, boolean translatable, boolean isScaleDown) {
        this.id = id;
        this.obtainedCoins = obtainedCoins;
        this.translatable = translatable;
        this.isScaleDown = isScaleDown;
    }

    public ShopItemDTO(ShopItem id, int obtainedCoins, boolean translatable, boolean isScaleDown, boolean isDisabled) {
        this.id = id;
        this.obtainedCoins = obtainedCoins;
        this.translatable = translatable;
        this.isScaleDown = isScaleDown;
        this.isDisabled = isDisabled;
    }

    /**
     * Sets every locally used field, including the view type that the shorter overloads leave
     * null.
     */
    public ShopItemDTO(ShopItem id, int obtainedCoins, boolean translatable, boolean isScaleDown, boolean isDisabled, ShopListItemViewType shopListItemViewType) {
        this.id = id;
        this.obtainedCoins = obtainedCoins;
        this.translatable = translatable;
        this.isScaleDown = isScaleDown;
        this.isDisabled = isDisabled;
        this.shopListItemViewType = shopListItemViewType;
    }
}
