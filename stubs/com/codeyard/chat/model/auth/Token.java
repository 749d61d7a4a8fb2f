/*
 * Stand-in for the codeyard chat SDK's Token (the SDK is not served; names are the ones its
 * callers use): the user's access token for the chat service.
 */
package com.codeyard.chat.model.auth;

public class Token {
    private final String accessToken;

    public Token(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
