/*
 * Holds promotion data read by Gson. The banner field and the product call-to-action field share
 * the BannerAndPopupCtaType enum. Next to them sit the best deal product, the sale info, a sale
 * end value, a manual-sale flag and an analytics label. Every field is read-only through its
 * getter, and an absent key leaves null, 0 or false.
 */
package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The promotion the server has for the user: the pro banner and call-to-action types, the best
 * deal product and a running sale.
 */
public class PromotionDTO extends DTO {

    /**
     * Each constant maps one snake_case JSON value. Under Gson's default enum handling, a value
     * not listed here leaves the field null, so callers reading bannerType or productCtaType
     * should expect null.
     */
    public enum BannerAndPopupCtaType {
        @SerializedName("no_product_without_trial")
        NO_PRODUCT_WITHOUT_TRIAL,
        @SerializedName("no_product_with_trial")
        NO_PRODUCT_WITH_TRIAL,
        @SerializedName("product_without_trial")
        PRODUCT_WITHOUT_TRIAL,
        @SerializedName("product_with_trial")
        PRODUCT_WITH_TRIAL,
        @SerializedName("pro_popup_title_without_trial")
        PRO_POPUP_TITLE_WITHOUT_TRIAL,
        @SerializedName("pro_popup_title_with_trial")
        PRO_POPUP_TITLE_WITH_TRIAL,
        @SerializedName("grace_period")
        GRACE_PERIOD
    }

    @SerializedName("banner_type")
    private BannerAndPopupCtaType bannerType;

    /**
     * Uses the same enum as bannerType, so it can hold any of the seven constants, including the
     * popup-title and grace-period ones.
     */
    @SerializedName("product_cta_type")
    private BannerAndPopupCtaType productCtaType;

    /**
     * Null when the response carries no best_deal_product.
     */
    @SerializedName("best_deal_product")
    private ProductInfoDTO bestDealProduct;

    @SerializedName("sale_info")
    private SaleInfoDTO saleInfo;

    /**
     * 0 when there is no sale end.
     */
    @SerializedName("sales_end_date")
    private long salesEndDate;

    @SerializedName("user_in_manual_sale")
    private boolean userInManualSale;

    @SerializedName("analytics_label")
    private String analyticsLabel;

    public String getAnalyticsLabel() {
        return analyticsLabel;
    }

    public BannerAndPopupCtaType getBannerType() {
        return bannerType;
    }

    public ProductInfoDTO getBestDealProduct() {
        return bestDealProduct;
    }

    public BannerAndPopupCtaType getProductCtaType() {
        return productCtaType;
    }

    public SaleInfoDTO getSaleInfo() {
        return saleInfo;
    }

    public long getSalesEndDate() {
        return salesEndDate;
    }

    public boolean isUserInManualSale() {
        return userInManualSale;
    }
}
