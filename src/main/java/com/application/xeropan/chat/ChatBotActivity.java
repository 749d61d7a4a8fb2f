/*
 * Runs one chat with a bot whose side lives on the server, for the chat bot id the screen was
 * started with. On start it fetches the whole conversation, fills the list and binds the offers of
 * the last message received. Each send shows the user's message at once as pending and posts it;
 * after a delay set by the stored writing speed, the bot's reply is added and its offers are
 * bound. Replay fetches a restarted conversation through the same callback, and a failed call
 * shows an error dialog whose retry repeats that call.
 */
package com.application.xeropan.chat;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.chat.adapter.NewChatMessageAdapter;
import com.application.xeropan.chat.model.ChatBotManager;
import com.application.xeropan.chat.model.ChatHelpTextModel;
import com.application.xeropan.chat.model.ChatMessageDTO;
import com.application.xeropan.chat.model.ChatMessageForm;
import com.application.xeropan.chat.model.ChatMessageStatus;
import com.application.xeropan.chat.model.ChatThreadDTO;
import com.application.xeropan.chat.model.SendChatMessageDTO;
import com.application.xeropan.chat.presenter.SoftKeyboardStateWatcher;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.ChatBotDTO;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.SimplePopupHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The chat bot lesson screen. Its chat fills the screen up to the top edge, so the status bar
 * height is not added above in-app notifications, and a bug report from it attaches the chat.
 * The bot's side is the server's: each message of the user is sent, and the bot's answer comes
 * back with the answers it offers next, or, at the end, the choice to start again or finish.
 * The newest message is at position 0 of the list, shown at the bottom.
 */
@EActivity(R.layout.activity_chat_bot)
public class ChatBotActivity extends XActivity {

    /**
     * Picks the bot on the server for the fetch, send and restart calls.
     */
    @Extra
    int chatBotId;
    /**
     * Shown as the title and sent in every message form.
     */
    @Extra
    String partnerName;

    /**
     * Holds the bot's writing speed, which sets both the speed label and how long each reply waits
     * before it appears.
     */
    @Bean
    ChatBotManager chatBotManager;

    @ViewById
    View chatRoot;
    @ViewById
    RecyclerView messageList;
    @ViewById
    LinearLayout helpTextContainer;
    @ViewById
    View closeContainer;
    @ViewById
    Button replayButton;
    @ViewById
    Button finishButton;
    @ViewById
    View inputContainer;
    @ViewById
    EditText messageInput;
    @ViewById
    Button speedButton;

    /**
     * Every insert goes to position 0, so position 0 holds the latest added message.
     */
    private NewChatMessageAdapter adapter;
    /**
     * Bound to the main looper so delayed replies change views on the UI thread; onDestroy drops
     * what is still queued.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SimplePopupHelper simplePopupHelper = new SimplePopupHelper();

    @AfterViews
    void init() {
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.init(this, partnerName);
        }
        adapter = new NewChatMessageAdapter(new ChatThreadDTO(null, null, new ChatBotDTO(), new ArrayList<>()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reverse layout draws position 0 at the bottom, just above the input, so scrolling to 0
        // shows the newest message.
        layoutManager.setReverseLayout(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(adapter);
        new SoftKeyboardStateWatcher(chatRoot).addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                // An opening keyboard shrinks the list, so it is scrolled back to keep the newest
                // message in view.
                messageList.scrollToPosition(0);
            }

            @Override
            public void onSoftKeyboardClosed() {
            }
        });
        bindSpeed();
        loadMessages();
    }

    private void loadMessages() {
        // On failure the retry calls loadMessages again, which builds a fresh callback with the
        // same retry.
        webServerService.getChatBotMessages(chatBotId, messagesCallback(this::loadMessages));
    }

    private Callback<List<ChatMessageDTO>> messagesCallback(final Runnable retry) {
        return new Callback<List<ChatMessageDTO>>() {
            @Override
            public void success(List<ChatMessageDTO> messages, Response response) {
                // Clearing first lets one callback serve both the first load and a restart without
                // doubling messages.
                adapter.clear();
                for (ChatMessageDTO message : messages) {
                    // Inserting each at 0 reverses the server's order: for [a, b, c] the adapter
                    // holds [c, b, a], and c is drawn lowest.
                    adapter.add(0, message);
                }
                adapter.notifyDataSetChanged();
                // The server list's last message, now at position 0, decides which answers or end
                // buttons are offered.
                bindOffers(messages.get(messages.size() - 1));
            }

            @Override
            public void failure(RetrofitError error) {
                showError(error, retry);
            }
        };
    }

    /** What the bot's newest message lets the user do: its answers, or start again / finish. */
    private void bindOffers(ChatMessageDTO botMessage) {
        helpTextContainer.removeAllViews();
        // A close message ends the chat: the input is hidden, and replay and finish show as its
        // flags allow.
        boolean closed = botMessage.getCloseMessage() != null;
        closeContainer.setVisibility(closed ? View.VISIBLE : View.GONE);
        inputContainer.setVisibility(closed ? View.GONE : View.VISIBLE);
        if (closed) {
            replayButton.setVisibility(botMessage.getCloseMessage().isHasReplay() ? View.VISIBLE : View.GONE);
            finishButton.setVisibility(botMessage.getCloseMessage().isHasFinish() ? View.VISIBLE : View.GONE);
        } else if (botMessage.getHelpTexts() != null) {
            for (final ChatHelpTextModel helpText : botMessage.getHelpTexts()) {
                Button answer = new Button(this);
                answer.setAllCaps(false);
                answer.setText(helpText.getText());
                // An answer that is not sendable still shows its text but cannot be tapped.
                answer.setEnabled(helpText.isSendable());
                answer.setOnClickListener(v -> send(helpText.getText()));
                helpTextContainer.addView(answer);
            }
        }
        messageList.scrollToPosition(0);
    }

    @Click
    void sendButton() {
        // Surrounding spaces are trimmed; a blank entry sends nothing and leaves the field
        // untouched.
        String text = messageInput.getText().toString().trim();
        if (!text.isEmpty()) {
            messageInput.setText("");
            send(text);
        }
    }

    private void send(final String text) {
        // Built locally with the signed-in user's id and the current time, and marked pending
        // while the call runs.
        final ChatMessageDTO mine = new ChatMessageDTO(text, ChatMessageStatus.READ, app.getSignedInUser().getId(), 0, System.currentTimeMillis());
        mine.setPendingMessage(true);
        addNewest(mine);
        // Offers are removed until the reply binds its own, so none can be tapped while waiting.
        helpTextContainer.removeAllViews();
        messageList.scrollToPosition(0);
        webServerService.sendChatBotMessage(chatBotId, new ChatMessageForm(app.getSignedInUser().getName(), text, partnerName), new Callback<SendChatMessageDTO>() {
            @Override
            public void success(SendChatMessageDTO answer, Response response) {
                final ChatMessageDTO reply = answer.getConversation();
                // The reply is held back for the writing time computed for it; only then is it
                // added and its offers bound.
                handler.postDelayed(() -> {
                    addNewest(reply);
                    bindOffers(reply);
                }, chatBotManager.getWritingTime(reply));
            }

            @Override
            public void failure(RetrofitError error) {
                // The pending message is taken back out of position 0; the retry sends the same
                // text again as a new message.
                adapter.removeItem(0);
                showError(error, () -> send(text));
            }
        });
    }

    /** The message before the new one is no longer the newest: it is bound again without its time. */
    private void addNewest(ChatMessageDTO message) {
        adapter.add(0, message);
        adapter.notifyItemInserted(0);
        adapter.notifyItemChanged(1);
    }

    @Click
    void replayButton() {
        // The restart returns the new conversation, which the shared callback loads in place of
        // the old; its retry restarts again.
        webServerService.restartChatBot(chatBotId, messagesCallback(this::replayButton));
    }

    @Click
    void finishButton() {
        finish();
    }

    @Click
    void speedButton() {
        simplePopupHelper.showChatBotSpeedPopup(this, null, speed -> {
            chatBotManager.setBotWritingSpeed(speed);
            bindSpeed();
        }, chatBotManager.getBotWritingSpeed());
    }

    private void bindSpeed() {
        // The stored speed is an index into chat_bot_speeds: speed 1 picks the array's second
        // entry for the label text.
        speedButton.setText(getString(R.string.chat_bot_speed,
                getResources().getStringArray(R.array.chat_bot_speeds)[chatBotManager.getBotWritingSpeed()]));
    }

    private void showError(RetrofitError error, final Runnable retry) {
        handleError(new DialogMessage(error.getMessage(), DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                retry.run();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Queued replies are dropped so none is added to the list after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
