/*
 * Stand-in for the Facebook SDK's LoginResult (the Facebook SDK is not served): the outcome of a
 * Facebook login.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
