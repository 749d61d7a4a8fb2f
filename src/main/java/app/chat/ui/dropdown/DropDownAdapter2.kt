package app.chat.ui.dropdown

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.codeyard.chat.model.common.DropDownModel

/**
 * The class which holds the list of DropDownModels to be
 * diplayed in a ListView as a drop down
 */
class DropDownAdapter2(private val context: Context,
                       private val items: List<DropDownModel>,
                       private val callback: DropDownHelper2.OnItemClicked)
    : BaseAdapter() {

    override fun getCount() = items.size
    override fun getItem(position: Int) = items[position]
    override fun getItemId(position: Int) = getItem(position).id
    /**
     * A new item view is built on every call rather than reusing convertView. The last row hides
     * its divider.
     */
    override fun getView(position: Int,
                         convertView: View?,
                         parent: ViewGroup): View = DropDownItemView(context, hideDivider = position == items.size - 1)
            .apply { bind(getItem(position), callback) }
}
