/*
 * Represents one chat message between the user and the chat bot, read from JSON by Gson and also
 * built locally. It carries the text, sender and receiver ids, timestamp, status and flags that
 * drive display and pending-typing behaviour. A message can group others, newest inserted first,
 * and findLastTimestamp picks the latest among itself and that group. Messages order by timestamp
 * through compareTo.
 */
package com.application.xeropan.chat.model;

import com.application.xeropan.models.dto.DTO;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ChatMessageDTO extends DTO implements ChatMessage {

    /**
     * Fields without SerializedName, such as timestamp, status and progress, are matched by Gson
     * through their own names.
     */
    @SerializedName("message")
    protected String messageText;
    @SerializedName("sender_id")
    protected int senderId; // user or ChatBot
    @SerializedName("receiver_id")
    protected int receiverId; // user or chatBot
    protected long timestamp;
    @SerializedName("emotion")
    protected String emotion;
    /**
     * Defaults to READ unless a constructor or setter supplies another status.
     */
    protected ChatMessageStatus status = ChatMessageStatus.READ;
    protected int progress;
    /**
     * Starts empty for every instance; setGroupedMessages and the copy constructor can swap in a
     * shared or null list.
     */
    protected List<ChatMessage> groupedMessages = new ArrayList<>();
    @SerializedName("helpTexts")
    protected List<ChatHelpTextModel> helpTexts;
    @SerializedName("earnedGoals")
    protected List<String> earnedGoals;
    @SerializedName("now")
    protected Date now;
    protected boolean hasHelpText = false;
    protected boolean isPendingMessage = false;
    protected boolean isPictureMessage = false;
    protected boolean isGoodAnswer = false;
    protected boolean isTTSEnabled = true;
    protected int botWritingSpeed = 0;
    protected boolean isPendingFinished = false;
    /**
     * Each new instance gets a fresh random id, including copies made with the copy constructor,
     * which does not copy it.
     */
    protected String uuid = UUID.randomUUID().toString();
    protected String userName;
    protected CloseMessage closeMessage;

    @Override
    public void addNewMessage(ChatMessage newLevel) {
        groupedMessages.add(0, newLevel);
    }

    @Override
    public ChatMessage findLastTimestamp() {
        ChatMessage result = this;
        for (ChatMessage message : groupedMessages) {
            if (message.getTimestamp() > result.getTimestamp()) {
                result = message;
            }
        }
        return result;
    }

    /**
     * Constructors and the copy constructor assign this field directly, so values below the
     * setter's floor can still appear here.
     */
    public int getBotWritingSpeed() {
        return botWritingSpeed;
    }

    public CloseMessage getCloseMessage() {
        return closeMessage;
    }

    public List<String> getEarnedGoals() {
        return earnedGoals;
    }

    public String getEmotion() {
        return emotion;
    }

    public List<ChatMessage> getGroupedMessages() {
        return groupedMessages;
    }

    public List<ChatHelpTextModel> getHelpTexts() {
        return helpTexts;
    }

    @Override
    public String getMessage() {
        return this.getMessageText();
    }

    public String getMessageText() {
        return messageText;
    }

    public Date getNow() {
        return now;
    }

    public int getProgress() {
        return progress;
    }

    public int getReceiverId() {
        return receiverId;
    }

    @Override
    public int getSenderId() {
        return senderId;
    }

    public ChatMessageStatus getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUserName() {
        return userName;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public boolean isGoodAnswer() {
        return isGoodAnswer;
    }

    public boolean isHasHelpText() {
        return hasHelpText;
    }

    /**
     * Any sender id other than the logged-in user's counts as the partner, whether bot or another
     * user.
     */
    @Override
    public boolean isPartnerMessage(int loggedInUserId) {
        return getSenderId() != loggedInUserId;
    }

    @Override
    public boolean isPendingFinished() {
        return isPendingFinished;
    }

    @Override
    public boolean isPendingMessage() {
        return this.isPendingMessage;
    }

    @Override
    public boolean isPictureMessage() {
        return isPictureMessage;
    }

    @Override
    public boolean isTTSEnabled() {
        return isTTSEnabled;
    }

    public void setBotWritingSpeed(int botWritingSpeed) {
        // Applies a floor of 1000: 0 or 800 become 1000, while 1500 is kept as is.
        if (botWritingSpeed <= 1000) {
            this.botWritingSpeed = 1000;
        } else {
            this.botWritingSpeed = botWritingSpeed;
        }
    }

    public void setCloseMessage(CloseMessage closeMessage) {
        this.closeMessage = closeMessage;
    }

    public void setEarnedGoals(List<String> earnedGoals) {
        this.earnedGoals = earnedGoals;
    }

    public void setEmotion(String emotion) {
        this.emotion = emotion;
    }

    public void setGoodAnswer(boolean goodAnswer) {
        isGoodAnswer = goodAnswer;
    }

    public void setGroupedMessages(List<ChatMessage> groupedMessages) {
        this.groupedMessages = groupedMessages;
    }

    public void setHasHelpText(boolean hasHelpText) {
        this.hasHelpText = hasHelpText;
    }

    public void setHelpTexts(List<ChatHelpTextModel> helpTexts) {
        this.helpTexts = helpTexts;
    }

    @Override
    public void setMessage(String message) {
        this.setMessageText(message);
    }

    public void setMessageText(String message) {
        this.messageText = message;
    }

    public void setNow(Date now) {
        this.now = now;
    }

    @Override
    public void setPendingFinished(boolean pendingFinished) {
        isPendingFinished = pendingFinished;
    }

    @Override
    public void setPendingMessage(boolean pendingMessage) {
        isPendingMessage = pendingMessage;
    }

    @Override
    public void setPictureMessage(boolean pictureMessage) {
        isPictureMessage = pictureMessage;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public void setStatus(ChatMessageStatus status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return messageText;
    }

    @Override
    public int compareTo(ChatMessage o) {
        return Long.compare(this.getTimestamp(), o.getTimestamp());
    }

    /**
     * Gson uses this no-arg constructor when present, so parsed messages keep the field defaults:
     * READ status, TTS enabled and a new random uuid.
     */
    public ChatMessageDTO() {
        hasHelpText = false;
    }

    public ChatMessageDTO(String message, ChatMessageStatus status, int senderId, int receiverId, long timestamp) {
        this.messageText = message;
        this.status = status;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.timestamp = timestamp;
    }

    /**
     * Marks the message pending on creation and sets writing speed directly, bypassing the 1000
     * floor of setBotWritingSpeed.
     */
    public ChatMessageDTO(String messageText, ChatMessageStatus status, int senderId, int receiverId, long timestamp, int botWritingSpeed, boolean isTTSEnabled) {
        this.messageText = messageText;
        this.status = status;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.timestamp = timestamp;
        this.isPendingMessage = true;
        this.botWritingSpeed = botWritingSpeed;
        this.isTTSEnabled = isTTSEnabled;
    }

    public ChatMessageDTO(String messageText, ChatMessageStatus status, int senderId, int receiverId, long timestamp, CloseMessage closeMessage) {
        this.messageText = messageText;
        this.status = status;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.timestamp = timestamp;
        this.closeMessage = closeMessage;
    }

    /**
     * Shallow copy: groupedMessages, helpTexts and earnedGoals refer to the same lists as the
     * source, so changes through one object show in the other. Timestamp, status and flags are
     * copied, but uuid, userName, closeMessage, now, isGoodAnswer, isPendingFinished and
     * isTTSEnabled keep this instance's defaults.
     */
    public ChatMessageDTO(ChatMessageDTO chatMessageDTO) {
        this.messageText = chatMessageDTO.getMessageText();
        this.status = chatMessageDTO.getStatus();
        this.senderId = chatMessageDTO.getSenderId();
        this.receiverId = chatMessageDTO.getReceiverId();
        this.timestamp = chatMessageDTO.getTimestamp();
        this.emotion = chatMessageDTO.getEmotion();
        this.progress = chatMessageDTO.getProgress();
        this.isPendingMessage = chatMessageDTO.isPendingMessage();
        this.groupedMessages = chatMessageDTO.getGroupedMessages();
        this.helpTexts = chatMessageDTO.getHelpTexts();
        this.earnedGoals = chatMessageDTO.getEarnedGoals();
        this.hasHelpText = chatMessageDTO.isHasHelpText();
        this.isPendingMessage = chatMessageDTO.isPendingMessage();
        this.isPictureMessage = chatMessageDTO.isPictureMessage();
        this.botWritingSpeed = chatMessageDTO.getBotWritingSpeed();
    }

}
