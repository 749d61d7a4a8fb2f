/*
 * Lists the options that the base class split from the tag string, one TestType5ListItem for each
 * option, and shows only each option's text.
 */
package com.application.xeropan.tests.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.application.xeropan.tests.view.TestType5ListItem;
import com.application.xeropan.tests.view.TestType5ListItem_;
import com.application.xeropan.views.ViewWrapper;

/**
 * Shows each tag of a fill-the-gap choosing test as an answer option.
 */
public class TestType5RecyclerAdapter extends BaseFillTheGapRecyclerAdapter {

    public TestType5RecyclerAdapter(Context context, String tags) {
        super(context, tags);
    }

    @Override
    protected TestType5ListItem onCreateItemView(ViewGroup parent, int viewType) {
        // Item views are built from the context given to the adapter, not from the parent's
        // context.
        return TestType5ListItem_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<TestType5ListItem> holder, int position) {
        // Only the option text is bound; this adapter keeps no selected or highlighted state.
        holder.getView().bind(getItem(position));
    }
}
