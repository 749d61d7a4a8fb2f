/*
 * Displays a thread's chat messages in a RecyclerView using a single item view type, with one
 * NewChatMessageItemView per message. Each bind hands the view the shared thread, the message, its
 * neighbour at the next index, and whether the row is first or last. The adapter also lets callers
 * replace, restatus or remove a message in place, notifying only that row. Binding clears the
 * message's pending flag, so each message is treated as pending only on its first bind.
 */
package com.application.xeropan.chat.adapter;

import android.view.ViewGroup;

import com.application.xeropan.adapters.RecyclerViewAdapterBase;
import com.application.xeropan.chat.model.ChatMessage;
import com.application.xeropan.chat.model.ChatMessageDTO;
import com.application.xeropan.chat.model.ChatMessageStatus;
import com.application.xeropan.chat.model.ChatThreadDTO;
import com.application.xeropan.chat.view.NewChatMessageItemView;
import com.application.xeropan.chat.view.NewChatMessageItemView_;
import com.application.xeropan.views.ViewWrapper;

public class NewChatMessageAdapter extends RecyclerViewAdapterBase<ChatMessage, NewChatMessageItemView> {

    /**
     * Shared by every row and passed to each bind; set once in the constructor and never
     * reassigned here.
     */
    protected ChatThreadDTO chatThread;

    public NewChatMessageAdapter(ChatThreadDTO chatThread) {
        this.chatThread = chatThread;
    }

    /**
     * Returns the item one index higher, or null when position is the last index (e.g. with 5
     * items, position 4 gives null), so the final row binds without a neighbour.
     */
    protected ChatMessage getPreviousItem(int position) {
        if (position + 1 < getItemCount()) {
            return getItem(position + 1);
        }
        return null;
    }

    /**
     * Swaps in a new message object at the same position and redraws only that row; position must
     * already hold an item.
     */
    public void refreshItem(int position, ChatMessageDTO message) {
        items.set(position, message);
        notifyItemChanged(position);
    }

    /**
     * Mutates the existing message rather than replacing it, so other holders of the same object
     * see the new status too.
     */
    public void refreshItemStatus(final int position, ChatMessageStatus status) {
        items.get(position).setStatus(status);
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A single constant type means every row reuses the same NewChatMessageItemView layout.
        return 1;
    }

    @Override
    protected NewChatMessageItemView onCreateItemView(ViewGroup parent, int viewType) {
        return NewChatMessageItemView_.build(parent.getContext());
    }

    @Override
    public void onBindViewHolder(ViewWrapper<NewChatMessageItemView> viewWrapper, int position) {
        viewWrapper.getView().bind(chatThread,
                getItem(position),
                getPreviousItem(position),
                position == 0,
                position == getItemCount() - 1);
        // Runs after bind so the view still sees the pending state on this pass; any later rebind,
        // such as one triggered by refreshItemStatus, gets false.
        items.get(position).setPendingMessage(false);
    }


}
