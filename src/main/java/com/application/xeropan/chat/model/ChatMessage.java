/*
 * Describes a chat message as the chat views and the bot read it. It exposes the text or picture
 * source, the sender, the timestamp, and the pending, picture and answer flags, with setters for
 * text, flags and status.
 */
package com.application.xeropan.chat.model;

/**
 * A chat message row; ordered by timestamp.
 */
public interface ChatMessage extends Comparable<ChatMessage> {

    void addNewMessage(ChatMessage newMessage);

    ChatMessage findLastTimestamp();

    /**
     * Holds the text, or for a picture message the image location that the item view loads with
     * Picasso. ChatBotManager multiplies its length by the per-character delay.
     */
    String getMessage();

    int getSenderId();

    long getTimestamp();

    boolean isGoodAnswer();

    boolean isPartnerMessage(int loggedInUserId);

    boolean isPendingFinished();

    boolean isPendingMessage();

    boolean isPictureMessage();

    boolean isTTSEnabled();

    void setMessage(String message);

    void setPendingFinished(boolean pendingFinished);

    void setPendingMessage(boolean pendingMessage);

    void setPictureMessage(boolean pictureMessage);

    void setStatus(ChatMessageStatus status);
}
