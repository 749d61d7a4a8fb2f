package com.application.xeropan.chat.model;

/**
 * The user's own side of a chat thread.
 */
public interface ChatMessagePartner {
}
