package app.chat.sdk.media.camera.util

import java.io.File

/**
 * The file the camera writes the chat's last photo to, read back when the camera returns.
 */
object CapturedImageProvider {
    @JvmStatic
    var capturedImage: File? = null
}
