/*
 * Pairs a store SkuDetails entry with the server's ProductInfoDTO for one shop product and keeps
 * two price strings ready for display. The full constructor formats both prices once, through
 * UiUtils, from the sku and the product info. The product-only constructor leaves the sku and both
 * prices null, so isValid and isTrial stay false until setSkuDetails is called.
 */
package com.application.xeropan.shop.model;

import com.android.billingclient.api.SkuDetails;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.utils.UiUtils;

public class BillingVM
  implements Comparable<BillingVM>
{
  private SkuDetails skuDetails;
  private String formattedWholePrice;
  private String formattedMonthlyPrice;
  private ProductInfoDTO productInfoDTO;

  /**
   * The boolean decides which string UiUtils builds: false gives the monthly price and true gives
   * the whole price.
   */
  public BillingVM(SkuDetails skuDetails, ProductInfoDTO productInfoDTO) {
    this.skuDetails = skuDetails;
    this.productInfoDTO = productInfoDTO;
    formattedMonthlyPrice = UiUtils.formatPriceFromPlayStore(skuDetails, productInfoDTO, false);
    formattedWholePrice = UiUtils.formatPriceFromPlayStore(skuDetails, productInfoDTO, true);
  }

  /**
   * Prices stay null here, and setSkuDetails does not fill them in later; they have to be set with
   * the two price setters.
   */
  public BillingVM(ProductInfoDTO productInfoDTO) {
    this.productInfoDTO = productInfoDTO;
  }

  public String getFormattedMonthlyPrice() {
    return formattedMonthlyPrice;
  }

  public String getFormattedWholePrice() {
    return formattedWholePrice;
  }

  public ProductInfoDTO getProductInfoDTO() {
    return productInfoDTO;
  }

  public SkuDetails getSkuDetails() {
    return skuDetails;
  }

  /**
   * Needs only the product info, so it also answers for a product-only instance with no sku.
   */
  public boolean isSubscription() {
    if (getProductInfoDTO() != null) {
      return getProductInfoDTO().isSubscription();
    }
    return false;
  }

  /**
   * Needs both halves; with a null sku this is false even when the product itself has a trial
   * period.
   */
  public boolean isTrial() {
    if (isValid()) {
      return getProductInfoDTO().hasTrialPeriod();
    }
    return false;
  }

  public boolean isValid() {
    return (getProductInfoDTO() != null) && (getSkuDetails() != null);
  }

  public void setFormattadMonthlyPrice(String monthlyPrice) {
    this.formattedMonthlyPrice = monthlyPrice;
  }

  public void setFormattedWholePrice(String wholePrice) {
    this.formattedWholePrice = wholePrice;
  }

  public void setProductInfoDTO(ProductInfoDTO productInfoDTO) {
    this.productInfoDTO = productInfoDTO;
  }

  /**
   * Replacing the sku does not reformat the stored price strings, so they keep describing the old
   * sku until they are set again.
   */
  public void setSkuDetails(SkuDetails skuDetails) {
    this.skuDetails = skuDetails;
  }

  /**
   * The arguments are swapped, so sorting puts the higher price first. Both items need
   * non-null sku details, or this throws NullPointerException.
   */
  @Override
  public int compareTo(BillingVM o) {
    return Long.compare(o.getSkuDetails().getPriceAmountMicros(), this.getSkuDetails().getPriceAmountMicros());
  }
}
