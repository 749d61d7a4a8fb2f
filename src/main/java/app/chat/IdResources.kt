package app.chat

import com.application.xeropan.R

/**
 * The ids of the chat's views.
 */
object IdResources {
    @JvmField
    val divider = R.id.divider
    @JvmField
    val optionItem = R.id.optionItem
    @JvmField
    val messageList = R.id.chatMessageList
    @JvmField
    val emptyHeader = R.id.chatEmptyHeader
    @JvmField
    val emptyDescription = R.id.chatEmptyDescription
    @JvmField
    val status = R.id.chatStatus
    @JvmField
    val attachButton = R.id.chatAttachButton
    @JvmField
    val messageInput = R.id.chatMessageInput
    @JvmField
    val sendButton = R.id.chatSendButton
}
