package com.application.xeropan.tests.adapters;

import android.view.ViewGroup;

import com.application.xeropan.adapters.RecyclerViewAdapterBase;
import com.application.xeropan.models.tests.FillTheGapItem;
import com.application.xeropan.tests.view.TestType5ListItem;
import com.application.xeropan.tests.view.TestType5ListItem_;
import com.application.xeropan.views.ViewWrapper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The options of a fill-the-gap choosing test. An option is selected while it sits in a gap; the
 * highlighted option is the one in the gap being edited (-1 for none). Changes are shown after
 * the caller notifies the adapter.
 */
public class TestType21Adapter extends RecyclerViewAdapterBase<FillTheGapItem, TestType5ListItem> {

    private final Set<Integer> selectedPositions = new HashSet<>();
    private int highlightedAnswer = -1;

    /**
     * The items are kept as given, so the caller's list and the adapter share the items' gap
     * assignments. validItemsCount is the number of options that belong to a gap.
     */
    public TestType21Adapter(List<FillTheGapItem> items, int validItemsCount) {
        this.items = items;
    }

    public List<FillTheGapItem> getDataSet() {
        return items;
    }

    /**
     * Selecting an option also highlights it; unselecting the highlighted option clears the
     * highlight.
     */
    public void selectTag(int position, boolean selected) {
        if (selected) {
            selectedPositions.add(position);
            highlightedAnswer = position;
        } else {
            selectedPositions.remove(position);
            if (highlightedAnswer == position) {
                highlightedAnswer = -1;
            }
        }
    }

    public void setHighlightedAnswer(int position) {
        highlightedAnswer = position;
    }

    public FillTheGapItem getHighlightedItem() {
        return highlightedAnswer == -1 ? null : items.get(highlightedAnswer);
    }

    @Override
    protected TestType5ListItem onCreateItemView(ViewGroup parent, int viewType) {
        return TestType5ListItem_.build(parent.getContext());
    }

    @Override
    public void onBindViewHolder(ViewWrapper<TestType5ListItem> holder, int position) {
        TestType5ListItem view = holder.getView();
        view.bind(getItem(position).getAnswer());
        if (selectedPositions.contains(position)) {
            view.makeSelected();
        } else {
            view.makeUnselected();
        }
        view.setHighlighted(position == highlightedAnswer);
    }
}
