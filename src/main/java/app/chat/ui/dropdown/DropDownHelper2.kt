/*
 * Shows a modal ListPopupWindow of DropDownModels at an anchor view, 70% of screen width and
 * aligned to its end. Clicking a row dismisses the popup, passes the row's model to the callback
 * and, if that model has sub-items, opens a fresh popup listing them at the same anchor. Each
 * showPopup replaces the stored popup, which dismissPopup closes.
 */
package app.chat.ui.dropdown

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import app.chat.DrawableResources
import app.chat.util.display.ScreenMetrics
import com.codeyard.chat.model.common.DropDownModel

class DropDownHelper2(var context: Context, private var popupWindow: ListPopupWindow?) {

    interface OnItemClicked {
        fun onItemClicked(item: DropDownModel?)
    }

    private fun dismissPopup() {
        try {
            if (popupWindow != null && popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
        } catch (exception: Exception) {
            // ignore
        }
    }

    /**
     * This will be used when trying to display the popup to
     * the user.
     */
    fun showPopup(anchor: View,
                  listPopupItems: List<DropDownModel>?,
                  callback: OnItemClicked,
                  onDismissListener: PopupWindow.OnDismissListener?) {

        // Example: a 1080-pixel-wide screen gives 1080 * 0.7 = 756 pixels, truncated by toInt.
        popupWindow =
                createListPopupWindow(
                        anchor,
                        (ScreenMetrics.getWidth(context) * 0.7f).toInt(),
                        listPopupItems,
                        callback
                )

        popupWindow?.setDropDownGravity(Gravity.END)

        // Set vertical offset
        popupWindow?.setVerticalOffset(-anchor.height)

        popupWindow?.setModal(true)

        popupWindow?.setOnItemClickListener(AdapterView.OnItemClickListener { _, view, _, _ ->
            dismissPopup()

            // Rows are DropDownItemViews built by DropDownAdapter2, so the cast holds; model is
            // null only if bind was never called.
            val dropDownModel = (view as DropDownItemView).model
            callback.onItemClicked(dropDownModel)

            // Open the sub items of the clicked item, if there are any
            val newItems = dropDownModel?.subItems
            if (newItems != null && newItems.isNotEmpty()) {
                // Recurses with the same anchor, callback and dismiss listener, so nested levels
                // behave like the first.
                showPopup(anchor, newItems, callback, onDismissListener)
            }

        })

        onDismissListener?.let {
            popupWindow?.setOnDismissListener(it)
        }

        popupWindow?.show()
    }

    private fun createListPopupWindow(anchor: View,
                                      width : Int,
                                      items: List<DropDownModel>?,
                                      callback: OnItemClicked): ListPopupWindow {
        val popup = ListPopupWindow(context)
        // A null item list becomes an empty list, so the popup shows no rows instead of failing.
        val list = items ?: ArrayList()
        val adapter = DropDownAdapter2(context, list, callback)
        popup.setAnchorView(anchor)
        popup.setBackgroundDrawable(
                ContextCompat.getDrawable(context, DrawableResources.drop_down_bg)
        )
        popup.setWidth(width)
        popup.setAdapter(adapter)
        return popup
    }
}
