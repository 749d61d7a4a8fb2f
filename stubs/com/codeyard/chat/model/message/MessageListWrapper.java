/*
 * Stand-in for the codeyard chat SDK's MessageListWrapper (the SDK is not served; names are the
 * ones its callers use): a page of a conversation's messages, the conversation's message count
 * and the id the chat service knows the user by.
 */
package com.codeyard.chat.model.message;

import java.util.List;

public class MessageListWrapper {
    private List<Message> messages;
    private int total;
    private String userId;

    public List<Message> getMessages() {
        return messages;
    }

    public String getUserId() {
        return userId;
    }
}
