/*
 * Wraps a single ChatMessageDTO under the field name conversation as one send payload.
 */
package com.application.xeropan.chat.model;

import com.application.xeropan.models.dto.DTO;

public class SendChatMessageDTO extends DTO {

    protected ChatMessageDTO conversation;

    /**
     * Leaves conversation null until setConversation is called.
     */
    public SendChatMessageDTO() {
    }

    public ChatMessageDTO getConversation() {
        return conversation;
    }

    public void setConversation(ChatMessageDTO conversation) {
        this.conversation = conversation;
    }

    public SendChatMessageDTO(ChatMessageDTO conversation) {
        this.conversation = conversation;
    }

}
