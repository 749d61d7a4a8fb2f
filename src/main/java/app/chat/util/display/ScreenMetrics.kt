package app.chat.util.display

import android.content.Context

/**
 * The screen's size in pixels.
 */
object ScreenMetrics {
    fun getWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
