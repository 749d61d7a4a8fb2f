/*
 * Exposes the list popup item layout id as a static field for Java callers.
 */
package app.chat

import com.application.xeropan.R

/**
 * The chat's layouts.
 */
object ChatIdRes {
    @JvmField
    val list_popup_item = R.layout.list_popup_item
}
