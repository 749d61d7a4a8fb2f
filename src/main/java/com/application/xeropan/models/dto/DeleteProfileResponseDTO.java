/*
 * Holds one success flag read from a response. It stays false unless the JSON sets it.
 */
package com.application.xeropan.models.dto;

public class DeleteProfileResponseDTO extends DTO {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
