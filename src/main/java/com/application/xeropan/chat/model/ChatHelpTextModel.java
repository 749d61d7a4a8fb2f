/*
 * Holds one help text for a chat message together with a flag saying whether it may be sent.
 */
package com.application.xeropan.chat.model;

public class ChatHelpTextModel {

    protected String text;
    protected boolean sendable;

    /**
     * A help text built from text alone is not sendable until setSendable(true) is called.
     */
    public ChatHelpTextModel(String text) {
        this.text = text;
        sendable = false;
    }

    public ChatHelpTextModel(String text, boolean sendable) {
        this.text = text;
        this.sendable = sendable;
    }

    public String getText() {
        return text;
    }

    public boolean isSendable() {
        return sendable;
    }

    public void setSendable(boolean sendable) {
        this.sendable = sendable;
    }

    public void setText(String text) {
        this.text = text;
    }

}
