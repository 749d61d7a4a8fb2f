package com.application.xeropan.models.responses;

import com.application.xeropan.models.dto.DTO;
import com.application.xeropan.models.dto.UserDTO;

/**
 * The answer to a redeemed coupon: the updated user.
 */
public class RedeemCouponRestResponse extends DTO {

    private UserDTO user;

    public UserDTO getUser() {
        return user;
    }
}
