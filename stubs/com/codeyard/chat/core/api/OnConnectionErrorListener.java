/*
 * Stand-in for the codeyard chat SDK's OnConnectionErrorListener (the SDK is not served; names
 * are the ones its callers use): told how a request to the chat service failed.
 */
package com.codeyard.chat.core.api;

public interface OnConnectionErrorListener {
    void onServerUnreachable(String message);

    void onMalformedJson();

    void onConnectionTimeout();

    void onServerError(String message);

    void onErrorBody(String errorBody);
}
