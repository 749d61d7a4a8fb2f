/*
 * Describes one chat thread: the local participant, a user or chat bot partner, its message list
 * and summary fields for the last message, unread state and message count. The adapter passes this
 * same object to every message row it binds. The summary fields are read from JSON under
 * snake_case names; the rest use their field names.
 */
package com.application.xeropan.chat.model;

import com.application.xeropan.models.dto.ChatBotDTO;
import com.application.xeropan.models.dto.DTO;
import com.application.xeropan.models.dto.UserDTO;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatThreadDTO extends DTO {

    protected ChatMessagePartner me;
    protected UserDTO partner;
    protected ChatBotDTO chatBotPartner;
    /**
     * Starts as an empty list, but the four-argument constructor and setMessages replace it with
     * whatever list the caller passes, including null.
     */
    protected List<ChatMessage> messages = new ArrayList<>();
    @SerializedName("last_message_date")
    protected Date lastMessageDate;
    @SerializedName("last_message_text")
    protected String lastMessageText;
    @SerializedName("has_unread_message")
    protected boolean hasUnreadMessage;
    /**
     * Stored independently of messages; nothing here keeps it equal to messages.size().
     */
    @SerializedName("message_count")
    protected int messageCount;

    public ChatThreadDTO() {
    }

    public ChatBotDTO getChatBotPartner() {
        return chatBotPartner;
    }

    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    public String getLastMessageText() {
        return lastMessageText;
    }

    public ChatMessagePartner getMe() {
        return me;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public UserDTO getPartner() {
        return partner;
    }

    public boolean isHasUnreadMessage() {
        return hasUnreadMessage;
    }

    public void setChatBotPartner(ChatBotDTO chatBotPartner) {
        this.chatBotPartner = chatBotPartner;
    }

    public void setHasUnreadMessage(boolean hasUnreadMessage) {
        this.hasUnreadMessage = hasUnreadMessage;
    }

    public void setLastMessageDate(Date lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public void setLastMessageText(String lastMessageText) {
        this.lastMessageText = lastMessageText;
    }

    public void setMe(ChatMessagePartner me) {
        this.me = me;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
    }

    public void setPartner(UserDTO partner) {
        this.partner = partner;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show up in
     * the thread.
     */
    public ChatThreadDTO(ChatMessagePartner me, UserDTO partner, ChatBotDTO chatBotPartner, List<ChatMessage> messages) {
        this.me = me;
        this.partner = partner;
        this.messages = messages;
        this.chatBotPartner = chatBotPartner;
    }
}
