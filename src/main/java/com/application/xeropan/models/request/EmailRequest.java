package com.application.xeropan.models.request;

/**
 * Request body of the subscription email update.
 */
public class EmailRequest {

    private String email;

    public EmailRequest(String email) {
        this.email = email;
    }
}
