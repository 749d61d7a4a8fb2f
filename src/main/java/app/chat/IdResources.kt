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
}
