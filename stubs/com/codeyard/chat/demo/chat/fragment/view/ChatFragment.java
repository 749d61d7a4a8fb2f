/*
 * Stand-in for the codeyard chat SDK's ChatFragment (the SDK is not served; names are the ones
 * its callers use): the conversation that ChatConfig names, read from the chat service through
 * the app's ChatRepository when the page is selected (which marks it seen), with an input that
 * sends a text, and the attachment button that the host handles. Texts go to the service's API
 * (this stand-in has no socket). Photos, gallery images and files go through ChatRepository (the
 * gallery is the phone's picture picker); a picked image that does not decode as one, or a file
 * that can't be read, is not valid. A click on one of the user's own messages offers to delete it.
 */
package com.codeyard.chat.demo.chat.fragment.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.codeyard.chat.core.api.ApiClient;
import com.codeyard.chat.core.api.ChatApi;
import com.codeyard.chat.core.api.ConnectionErrorEvent;
import com.codeyard.chat.core.api.ConnectionErrorType;
import com.codeyard.chat.core.api.OnConnectionErrorListener;
import com.codeyard.chat.model.common.DropDownModel;
import com.codeyard.chat.model.message.Message;
import com.codeyard.chat.model.message.MessageStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.chat.ChatConfig;
import app.chat.controller.BaseController;
import app.chat.controller.ChatRepository;
import app.chat.events.DisposableManager;
import app.chat.events.EventBus;
import app.chat.sdk.handler.FileNotValidHandler;
import app.chat.sdk.handler.MessageInputClickHandler;
import app.chat.sdk.media.camera.util.CapturedImageProvider;
import app.chat.ui.dropdown.DropDownHelper2;
import app.chat.ui.message.MessageAdapter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChatFragment extends Fragment implements MessageAdapter.MessageActions {
    private static final int CAMERA_REQUEST_CODE = 172;
    private static final int IMAGE_PICKER_REQUEST_CODE = 300;
    private static final int FILE_PICKER_REQUEST_CODE = 301;
    private static final int PAGE_SIZE = 50;
    private static final long DELETE_ITEM_ID = 1;

    private MessageInputClickHandler messageInputClickHandler;
    private FileNotValidHandler fileNotValidHandler;

    private final ChatRepository repository = new ChatRepository();
    private final TextSender textSender = new TextSender();
    private final DisposableManager disposables = new DisposableManager();
    private MessageAdapter adapter;
    private RecyclerView list;
    private View empty;
    private TextView status;
    private EditText input;
    private String userId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.content.Context context = inflater.getContext();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);

        LinearLayout emptyTexts = new LinearLayout(context);
        emptyTexts.setOrientation(LinearLayout.VERTICAL);
        emptyTexts.setGravity(Gravity.CENTER);
        TextView header = text(context, R.id.chatEmptyHeader, "No messages yet", ChatConfig.INSTANCE.getEmptyHeaderStyle());
        TextView description = text(context, R.id.chatEmptyDescription, "Write the first message to your class.", ChatConfig.INSTANCE.getEmptyDescriptionStyle());
        emptyTexts.addView(header);
        emptyTexts.addView(description);
        empty = emptyTexts;
        page.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        list = new RecyclerView(context);
        list.setId(R.id.chatMessageList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setStackFromEnd(true);
        list.setLayoutManager(layoutManager);
        adapter = new MessageAdapter(this);
        list.setAdapter(adapter);
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        status = text(context, R.id.chatStatus, "", 0);
        status.setTextColor(Color.rgb(198, 40, 40));
        status.setVisibility(View.GONE);
        page.addView(status);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        Button attach = new Button(context);
        attach.setId(R.id.chatAttachButton);
        attach.setText("Attach");
        attach.setOnClickListener(v -> {
            if (messageInputClickHandler != null) {
                messageInputClickHandler.onAttachmentClick();
            }
        });
        input = new EditText(context);
        input.setId(R.id.chatMessageInput);
        input.setHint("Write a message");
        Button send = new Button(context);
        send.setId(R.id.chatSendButton);
        send.setText("Send");
        send.setOnClickListener(v -> sendText());
        inputRow.addView(attach);
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(send);
        page.addView(inputRow);
        return page;
    }

    private static TextView text(android.content.Context context, int id, String text, int style) {
        TextView view = new TextView(context);
        view.setId(id);
        if (style != 0) {
            TextViewCompat.setTextAppearance(view, style);
        }
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** Opened on this page (the host's pager shows it first): the conversation is read at once. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint()) {
            onChatPageSelected();
        }
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    public void setInputHandlers(MessageInputClickHandler messageInputClickHandler, FileNotValidHandler fileNotValidHandler) {
        this.messageInputClickHandler = messageInputClickHandler;
        this.fileNotValidHandler = fileNotValidHandler;
    }

    /** Whether the user has a conversation to show (a class member with a token and a room). */
    private boolean hasConversation() {
        return ChatConfig.INSTANCE.getToken() != null && ChatConfig.INSTANCE.getConversationId() != null
                && ChatConfig.INSTANCE.getApiUrl() != null && adapter != null;
    }

    /** The page came into view: the conversation is read (and so seen). */
    public void onChatPageSelected() {
        if (!hasConversation()) {
            return;
        }
        track(repository.getMessages(ChatConfig.INSTANCE.getConversationId(), 0, PAGE_SIZE), wrapper -> {
            userId = wrapper.getUserId();
            adapter.setMessages(wrapper.getMessages());
            showMessages();
        }, error -> showStatus(error));
    }

    public void onChatPageUnselected() {
    }

    private void sendText() {
        String text = input.getText().toString().trim();
        if (text.isEmpty() || !hasConversation()) {
            return;
        }
        input.setText("");
        Message pending = new Message(ChatConfig.INSTANCE.getConversationId(), text);
        adapter.addMessage(pending);
        showMessages();
        track(textSender.send(ChatConfig.INSTANCE.getConversationId(), text), sent -> adapter.replaceMessage(pending, sent), error -> {
            pending.setStatus(MessageStatus.FAILED);
            adapter.notifyDataSetChanged();
            showStatus(error);
        });
    }

    public void openCamera() {
        File image = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "chat_" + System.currentTimeMillis() + ".jpg");
        CapturedImageProvider.setCapturedImage(image);
        Uri imageUri = FileProvider.getUriForFile(requireContext(), ChatConfig.INSTANCE.getFileProviderAuthority(), image);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        requireActivity().startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    public void openFileManager() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        requireActivity().startActivityForResult(intent, FILE_PICKER_REQUEST_CODE);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK)
                .setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        requireActivity().startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE);
    }

    public void onImageCaptured(File image) {
        if (image == null || !image.isFile()) {
            notValid();
        } else if (hasConversation()) {
            sendFile(repository.postImage(ChatConfig.INSTANCE.getConversationId(), userId, image));
        }
    }

    public void onFilesPicked(List<Uri> files) {
        for (Uri uri : files) {
            File file = copy(uri);
            if (file == null) {
                notValid();
            } else if (hasConversation()) {
                sendFile(repository.uploadFile(ChatConfig.INSTANCE.getConversationId(), userId, file));
            }
        }
    }

    public void onImagesPicked(List<Uri> images) {
        for (Uri uri : images) {
            File file = copy(uri);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            if (file != null) {
                BitmapFactory.decodeFile(file.getPath(), bounds);
            }
            if (file == null || bounds.outWidth <= 0) {
                notValid();
            } else if (hasConversation()) {
                sendFile(repository.postImage(ChatConfig.INSTANCE.getConversationId(), userId, file));
            }
        }
    }

    private void sendFile(Single<Message> upload) {
        track(upload, sent -> {
            adapter.addMessage(sent);
            showMessages();
        }, error -> showStatus(error));
    }

    /** The content of a picked address, in a file under its own name, or null when unreadable. */
    private File copy(Uri uri) {
        if (uri == null) {
            return null;
        }
        String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "attachment";
        try (Cursor cursor = requireContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no name from the provider: the address's last part
        }
        File file = new File(requireContext().getCacheDir(), name);
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return file;
    }

    private void notValid() {
        if (fileNotValidHandler != null) {
            fileNotValidHandler.onFileNotValid();
        }
    }

    /** A click selected one of the messages: the user's own can be deleted. */
    @Override
    public void onSelect() {
        list.post(() -> {
            List<Message> selected = new ArrayList<>();
            for (Message message : adapter.getSelectedMessages()) {
                if (message.isMine() && message.getId() != null) {
                    selected.add(message);
                }
            }
            adapter.notifyDataSetChanged();
            if (selected.isEmpty()) {
                adapter.clearSelection();
                return;
            }
            new DropDownHelper2(requireContext(), null).showPopup(list,
                    Collections.singletonList(new DropDownModel(DELETE_ITEM_ID, "Delete message")),
                    item -> {
                        if (item != null && item.getId() == DELETE_ITEM_ID) {
                            for (Message message : selected) {
                                track(repository.deleteMessage(ChatConfig.INSTANCE.getConversationId(), message.getId()),
                                        deleted -> adapter.removeMessage(message), error -> showStatus(error));
                            }
                        }
                    },
                    () -> adapter.clearSelection());
        });
    }

    @Override
    public void onUnselect() {
        list.post(() -> adapter.notifyDataSetChanged());
    }

    private <T> void track(Single<T> request, io.reactivex.functions.Consumer<T> done,
                           io.reactivex.functions.Consumer<Throwable> failed) {
        disposables.add(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(answer -> {
            status.setVisibility(View.GONE);
            done.accept(answer);
        }, failed));
    }

    private void showMessages() {
        boolean none = adapter.getItemCount() == 0;
        empty.setVisibility(none ? View.VISIBLE : View.GONE);
        if (!none) {
            list.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void showStatus(Throwable error) {
        status.setText(error instanceof IOException
                ? "The chat can't be reached. Check your connection and try again."
                : "Something went wrong in the chat. Please try again.");
        status.setVisibility(View.VISIBLE);
    }

    /** Sends a text to the API's messages of the conversation. */
    private static final class TextSender extends BaseController {
        Single<Message> send(String conversationId, String text) {
            return ApiClient.getClient(getAuthorizedHttpClient(new OnConnectionErrorListener() {
                @Override
                public void onServerUnreachable(String message) {
                    EventBus.INSTANCE.post(new ConnectionErrorEvent(ConnectionErrorType.SERVER_UNREACHABLE, message));
                }

                @Override
                public void onMalformedJson() {
                    EventBus.INSTANCE.post(new ConnectionErrorEvent(ConnectionErrorType.MALFORMED_JSON));
                }

                @Override
                public void onConnectionTimeout() {
                    EventBus.INSTANCE.post(new ConnectionErrorEvent(ConnectionErrorType.CONNECTION_TIMEOUT));
                }

                @Override
                public void onServerError(String message) {
                    EventBus.INSTANCE.post(new ConnectionErrorEvent(ConnectionErrorType.SERVER_ERROR, message));
                }

                @Override
                public void onErrorBody(String errorBody) {
                }
            })).create(ChatApi.class).sendMessage(conversationId, Collections.singletonMap("text", text));
        }
    }
}
