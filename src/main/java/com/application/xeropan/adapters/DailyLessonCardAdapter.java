package com.application.xeropan.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.interfaces.DailyLessonItemClickListener;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.presentation.CardStyleHolder;
import com.application.xeropan.views.LessonCardView;
import com.application.xeropan.views.ViewWrapper;

/**
 * The daily lesson cards, loaded page by page: when the last card is bound and the server has
 * more, addNewItems asks for the next page. While a page loads a loading footer follows the cards.
 */
public abstract class DailyLessonCardAdapter extends RecyclerViewAdapterBase<LessonDTO, View> {

    private static final int CARD_VIEW_TYPE = 0;
    private static final int LOADING_VIEW_TYPE = 1;

    private final CardStyleHolder cardStyleHolder;
    private DailyLessonItemClickListener clickListener;
    private boolean loading;
    private boolean isNewItems;
    private boolean newDataInProgress;
    private int page;

    public DailyLessonCardAdapter(CardStyleHolder cardStyleHolder) {
        this.cardStyleHolder = cardStyleHolder;
    }

    /**
     * Loads the given page (the first page is 0) and adds its cards.
     */
    public abstract void addNewItems(int page);

    public void setClickListener(DailyLessonItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setIsNewItems(boolean isNewItems) {
        this.isNewItems = isNewItems;
    }

    public void setNewDataInProgress(boolean newDataInProgress) {
        this.newDataInProgress = newDataInProgress;
    }

    public void showLoading() {
        if (!loading) {
            loading = true;
            notifyItemInserted(items.size());
        }
    }

    public void hideLoading() {
        if (loading) {
            loading = false;
            notifyItemRemoved(items.size());
        }
    }

    public void refresh(int position, LessonDTO lesson) {
        items.set(position, lesson);
        notifyItemChanged(position);
    }

    /**
     * Empties the list; paging starts again from the first page.
     */
    @Override
    public void clear() {
        super.clear();
        page = 0;
    }

    @Override
    public int getItemCount() {
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? CARD_VIEW_TYPE : LOADING_VIEW_TYPE;
    }

    /**
     * Lessons keep their id; a tutorial, special or lesson limit card (one of each at most) gets
     * one from its type, so it keeps it when a card is inserted before it; skeletons get one from
     * their position.
     */
    @Override
    public long getItemId(int position) {
        if (position >= items.size()) {
            return Long.MAX_VALUE;
        }
        LessonDTO item = items.get(position);
        if (item.getId() != 0) {
            return item.getId();
        }
        return item.isSkeleton() || item.getCardType() == null ? -100L - position : -1L - item.getCardType().ordinal();
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        if (viewType == LOADING_VIEW_TYPE) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.view_daily_lesson_loading, parent, false);
        }
        return new LessonCardView(parent.getContext());
    }

    @Override
    public void onBindViewHolder(ViewWrapper<View> viewWrapper, int position) {
        if (position >= items.size()) {
            return;
        }
        // The position is read at tap time, so cards moved by inserts or removals report where they
        // are now.
        ((LessonCardView) viewWrapper.getView()).bind(items.get(position), cardStyleHolder,
                (view, action) -> clickListener.onItemClick(view, viewWrapper.getAdapterPosition(), action));
        if (position == items.size() - 1 && isNewItems && !newDataInProgress) {
            newDataInProgress = true;
            page++;
            addNewItems(page);
        }
    }
}
