package com.application.xeropan.tests.adapters;

import android.content.Context;

import com.application.xeropan.adapters.RecyclerViewAdapterBase;
import com.application.xeropan.tests.view.TestType5ListItem;

import java.util.Arrays;

/**
 * The options of a fill-the-gap choosing test, given as one string of tags separated by ';' (the
 * way the test's script reports them). Subclasses create and bind the item views.
 */
public abstract class BaseFillTheGapRecyclerAdapter extends RecyclerViewAdapterBase<String, TestType5ListItem> {

    protected Context context;

    public BaseFillTheGapRecyclerAdapter(Context context, String tags) {
        this.context = context;
        addAll(Arrays.asList(tags.split(";")));
    }
}
