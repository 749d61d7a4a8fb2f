/*
 * Shows a list of DropDownModel rows in a ListPopupWindow anchored to a view and reports the
 * chosen row to the caller. showPopup builds the popup through createListPopupWindow, stores it in
 * the listPopupWindow field and shows it. On a row click it closes that popup, passes the row's
 * model to the callback and, if the row has sub-menu items, calls itself again to open them on the
 * same anchor. The bean is a singleton, so the field, and therefore closePopup, is shared by every
 * caller.
 */
package com.application.xeropan.ux.dropdown;

import android.content.Context;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.application.xeropan.R;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.ux.dropdown.model.DropDownAdapter;
import com.application.xeropan.ux.dropdown.model.DropDownModel;
import com.application.xeropan.ux.dropdown.view.DropDownListItemView;

import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class DropDownHelper {

    public interface OnItemClicked {
        void onItemClicked(DropDownModel model);
    }

    /**
     * Holds only the most recently shown popup; showPopup overwrites it, so closePopup reaches
     * that one alone.
     */
    protected ListPopupWindow listPopupWindow;

    /**
     * The adapter gets the click callback as well as the items, so rows can report changes without
     * going through the popup's item click listener.
     */
    private ListPopupWindow createListPopupWindow(Context context, View anchor, int width, List<DropDownModel> items, DropDownHelper.OnItemClicked onItemClicked) {
        ListPopupWindow popup = new ListPopupWindow(context);
        DropDownAdapter dropDownAdapter = new DropDownAdapter(items, onItemClicked);
        popup.setAnchorView(anchor);
        popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drop_down_bg));
        popup.setWidth(width);
        popup.setAdapter(dropDownAdapter);

        return popup;
    }

    public void closePopup() {
        // Exceptions thrown while dismissing are caught here, so callers can call this at any time
        // without a try block.
        try {
            if (listPopupWindow != null && listPopupWindow.isShowing()) {
                listPopupWindow.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public void showPopup(Context context, View anchor, List<DropDownModel> items, DropDownHelper.OnItemClicked onItemClicked, PopupWindow.OnDismissListener onDismissListener) {
        // Width is 70% of the value from UiUtils.getWidth, truncated by the cast: 1080 gives 756.
        listPopupWindow = createListPopupWindow(context, anchor, (int) (UiUtils.getWidth(context) * 0.7f), items, onItemClicked);
        listPopupWindow.setOnItemClickListener((adapterView, view1, i, l) -> {
            closePopup();
            // The cast assumes the adapter produces DropDownListItemView rows; the model comes
            // from the row, not from the items list.
            DropDownListItemView dropDownListItemView = (DropDownListItemView) view1;
            DropDownModel item = dropDownListItemView.getModel();
            // The callback fires for parent rows too, after the popup is closed and before any
            // sub-menu opens.
            onItemClicked.onItemClicked(item);
            // Items with a sub menu open it in a new popup on the same anchor
            if (item.getSubMenuItems() != null && item.getSubMenuItems().size() > 0) {
                showPopup(context, anchor, item.getSubMenuItems(), onItemClicked, onDismissListener);
            }
        });
        // Dismissing on click also fires this listener, so it runs before a sub-menu appears; the
        // sub-menu popup receives the same listener.
        if (onDismissListener != null) {
            listPopupWindow.setOnDismissListener(onDismissListener);
        }
        listPopupWindow.show();
    }
}
