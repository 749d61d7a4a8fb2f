/*
 * Holds one page of in-app notifications together with the next string sent with it; Gson, the
 * setters or the two-argument constructor set both fields, and the constructor keeps the caller's
 * list as is.
 */
package com.application.xeropan.models.dto;

import java.util.List;

public class InAppNotificationsWrapperDTO extends DTO {

    public String getNext() {
        return next;
    }

    public List<InAppNotificationsDTO> getNotifications() {
        return notifications;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void setNotifications(List<InAppNotificationsDTO> notifications) {
        this.notifications = notifications;
    }

    private String next;

    private List<InAppNotificationsDTO> notifications;

    public InAppNotificationsWrapperDTO() {
    }

    public InAppNotificationsWrapperDTO(String next, List<InAppNotificationsDTO> notifications) {
        this.next = next;
        this.notifications = notifications;
    }
}
