/*
 * Stand-in for the codeyard chat SDK's MessageStatus (the SDK is not served; names are the ones
 * its callers use): where a message stands on its way to the chat service.
 */
package com.codeyard.chat.model.message;

public enum MessageStatus {
    SENDING, SENT, FAILED
}
