/*
 * A FrameLayout row for the drop-down list that inflates the list_popup_item layout, then on bind
 * stores its DropDownModel, shows its title and hides the divider when built for the last row.
 */
package app.chat.ui.dropdown

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.chat.ChatIdRes
import app.chat.IdResources
import com.codeyard.chat.model.common.DropDownModel

class DropDownItemView(context: Context,
                       attrs: AttributeSet? = null,
                       private val hideDivider: Boolean = false)
    : FrameLayout(context, attrs) {

    /**
     * Read by DropDownHelper2's click listener to find which item was picked; only bind sets it.
     */
    var model: DropDownModel? = null
        private set

    init {
        View.inflate(context, ChatIdRes.list_popup_item, this)
    }

    private fun setDividerVisibility(hide: Boolean) {
        // Set the divider
        val layout = findViewById<FrameLayout>(IdResources.divider)
        layout.visibility = if (hideDivider) View.GONE else View.VISIBLE
    }

    fun bind(model: DropDownModel,
             callback: DropDownHelper2.OnItemClicked) {
        this.model = model

        // Set the divider
        setDividerVisibility(hideDivider)

        val textView = findViewById<TextView>(IdResources.optionItem)

        textView?.text = model.title
    }
}
