/*
 * Stand-in for the Facebook SDK's AccessToken (the Facebook SDK is not served): the token of a
 * Facebook login. Facebook login is not available here, so none is ever issued.
 */
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /** The token of the current login: none, as no Facebook login happens here. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    /** Tokens here carry no expiry. */
    public boolean isExpired() {
        return false;
    }
}
