package com.application.xeropan.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.views.ViewWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, each shown in an item view that the subclass
 * creates and binds. The list methods do not notify the RecyclerView; callers do.
 */
public abstract class RecyclerViewAdapterBase<T, V extends View> extends RecyclerView.Adapter<ViewWrapper<V>> {

    protected List<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public final ViewWrapper<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewWrapper<>(onCreateItemView(parent, viewType));
    }

    protected abstract V onCreateItemView(ViewGroup parent, int viewType);

    public T getItem(int position) {
        return items.get(position);
    }

    public int size() {
        return items.size();
    }

    public void add(T item) {
        items.add(item);
    }

    public void add(int position, T item) {
        items.add(position, item);
    }

    public void addAll(Collection<? extends T> newItems) {
        items.addAll(newItems);
    }

    public void remove(int position) {
        items.remove(position);
    }

    public void clear() {
        items.clear();
    }
}
