/*
 * Request body for the name change; Gson writes the two names under the first_name and last_name
 * keys.
 */
package com.application.xeropan.classroom.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of the name change.
 */
public class NameRequest {

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    public NameRequest(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }
}
