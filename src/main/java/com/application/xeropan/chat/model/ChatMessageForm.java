/*
 * Carries a user name, a message text and an optional chat bot partner name as one outgoing form.
 */
package com.application.xeropan.chat.model;

import com.application.xeropan.models.dto.DTO;

public class ChatMessageForm extends DTO {

    protected String userName;
    protected String message;
    protected String chatBotPartner;

    /**
     * Leaves chatBotPartner null; use the three-argument constructor or setChatBotPartner when a
     * bot partner is needed.
     */
    public ChatMessageForm(String userName, String message) {
        this.userName = userName;
        this.message = message;
    }

    public String getChatBotPartner() {
        return chatBotPartner;
    }

    public String getMessage() {
        return message;
    }

    public String getUserName() {
        return userName;
    }

    public void setChatBotPartner(String chatBotPartner) {
        this.chatBotPartner = chatBotPartner;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public ChatMessageForm(String userName, String message, String chatBotPartner) {
        this.userName = userName;
        this.message = message;
        this.chatBotPartner = chatBotPartner;
    }
}
