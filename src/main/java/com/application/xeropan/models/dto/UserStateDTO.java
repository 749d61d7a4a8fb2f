/*
 * Groups payment and promotion; either may be null, which UserDTO.isPro checks for payment.
 */
package com.application.xeropan.models.dto;

/**
 * The user's payment and promotion state.
 */
public class UserStateDTO extends DTO {

    private UserPaymentDTO payment;

    private PromotionDTO promotion;

    public UserPaymentDTO getPayment() {
        return payment;
    }

    public PromotionDTO getPromotion() {
        return promotion;
    }
}
