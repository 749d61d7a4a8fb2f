/*
 * Holds one notification, either parsed from server JSON or built locally. Gson fills the
 * annotated fields from their snake_case keys, while the overloaded constructors fill only the
 * fields a given display needs. No method derives one field from another, so each getter returns
 * exactly what JSON or a setter stored, with null, zero or false for anything left unset. The push
 * flag has no @SerializedName and starts false; it becomes true only through a setter or the
 * five-argument constructor.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.NotificationType;
import com.google.gson.annotations.SerializedName;

public class NotificationDTO extends DTO {

    private boolean isPush = false;

    public enum MessagePlace {
    @SerializedName("ceo")
    CEO("ceo"),
    @SerializedName("doctor")
    DOCTOR("doctor");

    String place;

    MessagePlace(String place) {
        this.place = place;
    }

    public String getPlace() {
        return place;
    }
}

    @SerializedName("classroom_id")
    private String classRoomId;

    @SerializedName("classroom_teacher_image_url_for_unread_message")
    private String classroomTeacherImageUrl;

    @SerializedName("cta_link")
    private String ctaActionLink;

    @SerializedName("end_time")
    private String endTime;

    private String icon;

    @SerializedName("message_place")
    private MessagePlace messagePlace;

    private String message;

    @SerializedName("cancel_text")
    private String cancelText;

    @SerializedName("ok_text")
    private String okText;

    @SerializedName("related_user_id")
    private int relatedUserId;

    @SerializedName("subject")
    private String title;

    @SerializedName("notification_type")
    private NotificationType type;

    @SerializedName("notification_group_type")
    private int notificationGroupType;

    /**
     * Unlike the other fields this one is public, so it can be read or changed directly as well as
     * through getProfUrl and setProfUrl.
     */
    @SerializedName("profile_image_url")
    public String profUrl;

    public String getCancelText() {
        return cancelText;
    }

    public String getClassRoomId() {
        return classRoomId;
    }

    public String getClassroomTeacherImageUrl() {
        return classroomTeacherImageUrl;
    }

    public String getCtaActionLink() {
        return ctaActionLink;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getIcon() {
        return icon;
    }

    public String getMessage() {
        return message;
    }

    public MessagePlace getMessagePlace() {
        return messagePlace;
    }

    public int getNotificationGroupType() {
        return notificationGroupType;
    }

    public String getOkText() {
        return okText;
    }

    public String getProfUrl() {
        return profUrl;
    }

    public int getRelatedUserId() {
        return relatedUserId;
    }

    public String getTitle() {
        return title;
    }

    public NotificationType getType() {
        return type;
    }

    public boolean isPush() {
        return isPush;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setClassRoomId(String classRoomId) {
        this.classRoomId = classRoomId;
    }

    public void setCtaActionLink(String ctaActionLink) {
        this.ctaActionLink = ctaActionLink;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Writes the same flag as setPush, so either name can be used.
     */
    public void setIsPush(boolean isPush) {
        this.isPush = isPush;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessagePlace(MessagePlace messagePlace) {
        this.messagePlace = messagePlace;
    }

    public void setNotificationGroupType(int notificationGroupType) {
        this.notificationGroupType = notificationGroupType;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setProfUrl(String profUrl) {
        this.profUrl = profUrl;
    }

    public void setPush(boolean push) {
        isPush = push;
    }

    public void setRelatedUserId(int relatedUserId) {
        this.relatedUserId = relatedUserId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }

    /**
     * Prints only the type, so two notifications with different texts produce the same string.
     */
    @Override
    public String toString() {
        return "NotificationDTO{" +
                "type=" + type +
                '}';
    }

    public NotificationDTO() {
    }

    /**
     * Sets type, profile image URL, title, message and the push flag, and leaves icon and both
     * button texts null.
     */
    public NotificationDTO(NotificationType type, String profUrl, String title, String message, boolean isPush) {
        this.isPush = isPush;
        this.type = type;
        this.profUrl = profUrl;
        this.title = title;
        this.message = message;
    }

    /**
     * Sets icon, title, message and the cancel and ok texts. The push flag stays false and the
     * profile URL stays null.
     */
    public NotificationDTO(NotificationType type, String icon, String title, String message, String cancelText, String okText) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.cancelText = cancelText;
        this.okText = okText;
    }

    /**
     * Works like the six-argument constructor but takes no title, so getTitle returns null.
     */
    public NotificationDTO(NotificationType type, String icon, String message, String cancelText, String okText) {
        this.type = type;
        this.icon = icon;
        this.message = message;
        this.cancelText = cancelText;
        this.okText = okText;
    }

    /**
     * Writes the inherited id field directly, so only the id and the type are set.
     */
    public NotificationDTO(int id, NotificationType type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Sets only type, icon, title and message; the button texts stay null and the push flag stays
     * false.
     */
    public NotificationDTO(NotificationType type, String icon, String title, String message) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.message = message;
    }
}
