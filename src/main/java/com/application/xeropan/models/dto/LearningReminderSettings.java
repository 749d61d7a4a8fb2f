package com.application.xeropan.models.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's push notification settings: the reminder time on weekdays and on weekends, the days
 * of the reminder and which kinds of push are on. The server answers with the notification to
 * show once they are saved.
 */
public class LearningReminderSettings extends DTO {

    private String time;

    @SerializedName("weekend_time")
    private String weekendTime;

    private List<Integer> days;

    @SerializedName("push_info")
    private List<PushInfoDTO> pushInfo = new ArrayList<>();

    private NotificationDTO notification;

    public NotificationDTO getNotification() {
        return notification;
    }

    public List<Integer> getDays() {
        return days;
    }

    public List<PushInfoDTO> getPushInfo() {
        return pushInfo;
    }

    public String getTime() {
        return time;
    }

    public String getWeekendTime() {
        return weekendTime;
    }

    public void setDays(List<Integer> days) {
        this.days = days;
    }

    public void setPushInfo(List<PushInfoDTO> pushInfo) {
        this.pushInfo = pushInfo;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setWeekendTime(String weekendTime) {
        this.weekendTime = weekendTime;
    }
}
