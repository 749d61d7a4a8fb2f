/*
 * Stand-in for the chat SDK's FileNotValidHandler (the codeyard chat SDK is not served; names
 * are the ones its callers use): told when a picked file cannot be sent in the chat.
 */
package app.chat.sdk.handler;

public interface FileNotValidHandler {
    void onFileNotValid();
}
