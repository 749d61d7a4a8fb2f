package com.application.xeropan.chat.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.chat.model.ChatMessage;
import com.application.xeropan.chat.model.ChatThreadDTO;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import java.util.Calendar;
import java.util.Date;

/**
 * One message of a chat: the partner's messages on one side, the user's on the other, as text or
 * as a picture. A date line goes above the oldest message and above the first message of each
 * day; the newest message shows its time. A message still being sent is shown faded.
 */
@EViewGroup(R.layout.view_new_chat_message_item)
public class NewChatMessageItemView extends LinearLayout {

    private static final float PENDING_ALPHA = 0.5f;

    @App
    XeropanApplication app;

    @ViewById
    TextView dateLabel;
    @ViewById
    View partnerContainer;
    @ViewById
    TextView partnerMessage;
    @ViewById
    ImageView partnerImage;
    @ViewById
    View myContainer;
    @ViewById
    TextView myMessage;
    @ViewById
    ImageView myImage;
    @ViewById
    TextView timeLabel;

    public NewChatMessageItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public NewChatMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * @param chatThread      the thread the message belongs to
     * @param previousMessage the message before this one in time, null for the oldest
     * @param isNewest        the message is the newest of the thread
     * @param isOldest        the message is the oldest of the thread
     */
    public void bind(ChatThreadDTO chatThread, ChatMessage message, ChatMessage previousMessage, boolean isNewest, boolean isOldest) {
        boolean fromPartner = message.isPartnerMessage(app.getSignedInUser().getId());
        partnerContainer.setVisibility(fromPartner ? VISIBLE : GONE);
        myContainer.setVisibility(fromPartner ? GONE : VISIBLE);
        bindContent(message, fromPartner ? partnerMessage : myMessage, fromPartner ? partnerImage : myImage);
        (fromPartner ? partnerContainer : myContainer).setAlpha(message.isPendingMessage() ? PENDING_ALPHA : 1f);

        boolean newDay = isOldest || previousMessage == null || !sameDay(message.getTimestamp(), previousMessage.getTimestamp());
        dateLabel.setVisibility(newDay ? VISIBLE : GONE);
        dateLabel.setText(DateFormat.getMediumDateFormat(getContext()).format(new Date(message.getTimestamp())));
        timeLabel.setVisibility(isNewest ? VISIBLE : GONE);
        timeLabel.setText(DateFormat.getTimeFormat(getContext()).format(new Date(message.getTimestamp())));
    }

    private boolean sameDay(long timestamp, long otherTimestamp) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timestamp);
        Calendar otherDay = Calendar.getInstance();
        otherDay.setTimeInMillis(otherTimestamp);
        return day.get(Calendar.YEAR) == otherDay.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == otherDay.get(Calendar.DAY_OF_YEAR);
    }

    private void bindContent(ChatMessage message, TextView text, ImageView image) {
        text.setVisibility(message.isPictureMessage() ? GONE : VISIBLE);
        image.setVisibility(message.isPictureMessage() ? VISIBLE : GONE);
        if (message.isPictureMessage()) {
            Picasso.with(getContext()).load(message.getMessage()).into(image);
        } else {
            text.setText(message.getMessage());
        }
    }
}
