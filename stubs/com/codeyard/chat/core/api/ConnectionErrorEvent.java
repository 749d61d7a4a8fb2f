/*
 * Stand-in for the codeyard chat SDK's ConnectionErrorEvent (the SDK is not served; names are the
 * ones its callers use): a failed request to the chat service, as posted on the chat's EventBus.
 */
package com.codeyard.chat.core.api;

public class ConnectionErrorEvent {
    private final ConnectionErrorType type;
    private final String message;

    public ConnectionErrorEvent(ConnectionErrorType type) {
        this(type, null);
    }

    public ConnectionErrorEvent(ConnectionErrorType type, String message) {
        this.type = type;
        this.message = message;
    }
}
