package app.chat.sdk.handler

/**
 * Told when the message input's attachment button is clicked; the host lets the user choose
 * where the file comes from.
 */
fun interface MessageInputClickHandler {
    fun onAttachmentClick()
}
