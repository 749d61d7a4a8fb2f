package app.chat.sdk.handler

/**
 * Told when a picked file cannot be sent in the chat.
 */
fun interface FileNotValidHandler {
    fun onFileNotValid()
}
