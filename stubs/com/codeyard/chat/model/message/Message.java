/*
 * Stand-in for the codeyard chat SDK's Message (the SDK is not served; names are the ones its
 * callers use): a message of a conversation as the chat service sends it (a text, an image or a
 * file), with its status on this phone and whether the user has selected it.
 */
package com.codeyard.chat.model.message;

public class Message {
    public static final String TYPE_TEXT = "text";

    private String id;
    private String conversationId;
    private String senderId;
    private String senderName;
    private String text;
    private String type = TYPE_TEXT;
    private String fileName;
    private String url;
    private String sentAt;
    private boolean mine;
    private transient MessageStatus status = MessageStatus.SENT;
    private transient boolean selected;

    public Message() {
    }

    /** A text of the user's own, before the chat service has it. */
    public Message(String conversationId, String text) {
        this.conversationId = conversationId;
        this.text = text;
        this.mine = true;
        this.status = MessageStatus.SENDING;
    }

    public String getId() {
        return id;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSentAt() {
        return sentAt;
    }

    public boolean isMine() {
        return mine;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
