/*
 * Shows a level's chat bot threads as rows inflated into a plain LinearLayout. The threads are
 * fetched on every resume. A successful response replaces all rows, and a failure shows an error
 * dialog whose retry repeats the fetch. The level, the services and the two views are filled in by
 * the subclass before init runs.
 */
package com.application.xeropan;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.chat.ChatBotActivity_;
import com.application.xeropan.chat.model.ChatThreadDTO;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.DialogErrorMessageAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The chat bot (teach bot) lessons of a level. The level is the island the library was opened on.
 * Each row is a bot with the summary of the user's conversation with it; a row opens the
 * conversation.
 */
@EActivity(R.layout.activity_chat_bot_list)
public class ChatBotListActivity extends XActivity {

    /**
     * This stays 0 when the starting intent carries no level extra.
     */
    @Extra
    int level;

    @ViewById
    LinearLayout threadList;
    @ViewById
    TextView emptyText;

    @AfterViews
    void init() {
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.init(this, getString(R.string.library_teach_bot));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch runs on the first show and again on every return to this screen, so the rows
        // follow the server's latest threads each time.
        loadThreads();
    }

    private void loadThreads() {
        webServerService.getChatBotThreads(level, new Callback<List<ChatThreadDTO>>() {
            @Override
            public void success(List<ChatThreadDTO> threads, Response response) {
                bindThreads(threads);
            }

            @Override
            public void failure(RetrofitError error) {
                // Retry calls loadThreads again, which sends a fresh request for the same level.
                handleError(new DialogMessage(error.getMessage(), DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        loadThreads();
                    }
                }));
            }
        });
    }

    private void bindThreads(List<ChatThreadDTO> threads) {
        // The old rows are removed first so that repeated loads do not stack duplicates.
        threadList.removeAllViews();
        emptyText.setVisibility(threads.isEmpty() ? TextView.VISIBLE : TextView.GONE);
        for (final ChatThreadDTO thread : threads) {
            // With attachToRoot false, the row receives threadList's layout params but is not
            // added yet; addView below adds it exactly once.
            View row = LayoutInflater.from(this).inflate(R.layout.view_chat_bot_thread_row, threadList, false);
            TextView name = row.findViewById(R.id.chatBotName);
            name.setText(thread.getPartner().getName());
            // Only the name view is clickable. It opens the conversation with this thread's id and
            // partner name.
            name.setOnClickListener(v -> ChatBotActivity_.intent(this).chatBotId(thread.getId())
                    .partnerName(thread.getPartner().getName()).start());
            TextView summary = row.findViewById(R.id.chatBotSummary);
            summary.setText(getString(R.string.chat_bot_thread_summary,
                    thread.getMessageCount(), thread.getLastMessageText()));
            threadList.addView(row);
        }
    }
}
