/*
 * Describes one in-app notification row as Gson reads it: image, title, date-time text, a new
 * flag, a numeric type, a classroom id and a list of event entries. The view type field has no
 * JSON key and starts as NOTIFICATION, and the list item view uses it to choose how the entry is
 * shown; the one-argument constructor creates rows of another view type.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.views.InAppNotificationsListItemView;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InAppNotificationsDTO extends DTO {

    /**
     * Named values for notificationType, kept as plain ints to match the number in the
     * notification_type key.
     */
    public static final int FRIEND_STARTED_FOLLOW = 13;
    public static final int NEW_FRIEND_LOGIN = 14;
    public static final int INVITER_FRIEND_LOGIN = 15;
    public static final int SALES = 16;
    public static final int CLASSROOM_ASSIGNMENT = 17;

    public String getClassroomId() {
        return classroomId;
    }

    /**
     * The annotation still applies across the blank line and maps the classroom_id key; the field
     * has no setter.
     */
    @SerializedName("classroom_id")

    private String classroomId;

    public String getDateTime() {
        return dateTime;
    }

    public List<NotificationsEventDTO> getEvents() {
        return events;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public InAppNotificationsListItemView.InAppNotificationViewType getInAppNotificationViewType() {
        return inAppNotificationViewType;
    }

    public int getNotificationType() {
        return notificationType;
    }

    /**
     * Same value as getDateTime: both getters and both setters read and write the one dateTime
     * field.
     */
    public String getTimeStamp() {
        return dateTime;
    }

    public String getTitle() {
        return title;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setEvents(List<NotificationsEventDTO> events) {
        this.events = events;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInAppNotificationViewType(InAppNotificationsListItemView.InAppNotificationViewType inAppNotificationViewType) {
        this.inAppNotificationViewType = inAppNotificationViewType;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public void setTimeStamp(String timeStamp) {
        this.dateTime = timeStamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("title")
    private String title;

    @SerializedName("datetime")
    private String dateTime;

    @SerializedName("is_new")
    private boolean isNew;

    @SerializedName("notification_type")
    private int notificationType;

    /**
     * Filled from the key events_users_event_variables; stays null when the JSON omits it or a
     * constructor is used.
     */
    @SerializedName("events_users_event_variables")
    private List<NotificationsEventDTO> events;

    private boolean isSkeleton;

    /**
     * Starts as NOTIFICATION for deserialised and field-built rows; only the one-argument
     * constructor or the setter changes it.
     */
    private InAppNotificationsListItemView.InAppNotificationViewType inAppNotificationViewType = InAppNotificationsListItemView.InAppNotificationViewType.NOTIFICATION;


    public InAppNotificationsDTO(String imageUrl, String title, String dateTime, boolean isNew, int notificationType) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.dateTime = dateTime;
        this.isNew = isNew;
        this.notificationType = notificationType;
    }

    public InAppNotificationsDTO() {

    }

    /**
     * Leaves every JSON field at its default, giving a row whose only set value is the view type.
     */
    public InAppNotificationsDTO(InAppNotificationsListItemView.InAppNotificationViewType inAppNotificationViewType) {
        this.inAppNotificationViewType = inAppNotificationViewType;
    }

}
