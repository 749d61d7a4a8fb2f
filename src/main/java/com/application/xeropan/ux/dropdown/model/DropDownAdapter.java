package com.application.xeropan.ux.dropdown.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.application.xeropan.ux.dropdown.DropDownHelper;
import com.application.xeropan.ux.dropdown.view.DropDownListItemView;
import com.application.xeropan.ux.dropdown.view.DropDownListItemView_;

import java.util.List;

/**
 * Rows are DropDownListItemViews, which DropDownHelper relies on when it reads the clicked model.
 */
public class DropDownAdapter extends BaseAdapter {

    private final List<DropDownModel> items;
    private final DropDownHelper.OnItemClicked onItemClicked;

    public DropDownAdapter(List<DropDownModel> items, DropDownHelper.OnItemClicked onItemClicked) {
        this.items = items;
        this.onItemClicked = onItemClicked;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DropDownModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row each time: bind() only shows icons, so a recycled row could keep stale ones.
        DropDownListItemView itemView = DropDownListItemView_.build(parent.getContext());
        itemView.bind(getItem(position), onItemClicked, position == items.size() - 1);
        return itemView;
    }
}
