/*
 * Carries one success flag, which is false when the server omits the key.
 */
package com.application.xeropan.models.responses;

import com.application.xeropan.models.dto.DTO;

public class SubscriptionCancelResponse extends DTO {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
