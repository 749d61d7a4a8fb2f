/*
 * Stand-in for the chat SDK's MessageInputClickHandler (the codeyard chat SDK is not served;
 * names are the ones its callers use): told when the message input's attachment button is
 * clicked.
 */
package app.chat.sdk.handler;

public interface MessageInputClickHandler {
    void onAttachmentClick();
}
