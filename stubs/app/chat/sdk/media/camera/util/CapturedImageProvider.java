/*
 * Stand-in for the chat SDK's CapturedImageProvider (the codeyard chat SDK is not served; names
 * are the ones its callers use): the file the camera writes the chat's last photo to.
 */
package app.chat.sdk.media.camera.util;

import java.io.File;

public final class CapturedImageProvider {
    private static File capturedImage;

    private CapturedImageProvider() {
    }

    public static File getCapturedImage() {
        return capturedImage;
    }

    public static void setCapturedImage(File image) {
        capturedImage = image;
    }
}
