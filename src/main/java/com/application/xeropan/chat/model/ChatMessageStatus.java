/*
 * The statuses a ChatMessage can be given through setStatus; READ is the only one.
 */
package com.application.xeropan.chat.model;

public enum ChatMessageStatus {
    READ
}
