/*
 * Exposes the drop-down background drawable id as a static field for Java callers.
 */
package app.chat

import com.application.xeropan.R

/**
 * The chat's drawables.
 */
object DrawableResources {
    @JvmField
    val drop_down_bg = R.drawable.drop_down_bg
}
