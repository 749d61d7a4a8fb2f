package com.application.xeropan.shop.helper;

import com.android.billingclient.api.SkuDetails;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.shop.model.BillingVM;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs the server's products with the store's details of the same id.
 */
public class BillingVMWrapper {

    /**
     * Keeps the order of the server's list; a product the store gave no details for is left out,
     * since it cannot be bought.
     */
    public static List<BillingVM> createBillingVM(List<ProductInfoDTO> productInfoDTOS, List<SkuDetails> skuDetailsList) {
        List<BillingVM> billingVMS = new ArrayList<>();
        for (ProductInfoDTO productInfoDTO : productInfoDTOS) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails.getSku().equals(productInfoDTO.getPlayStoreId())) {
                    billingVMS.add(new BillingVM(skuDetails, productInfoDTO));
                    break;
                }
            }
        }
        return billingVMS;
    }
}
