/*
 * Event wrapping one NotificationDTO. It is set at construction without a null check, and
 * getNotification returns that same reference.
 */
package com.application.xeropan.core.event;

import com.application.xeropan.models.dto.NotificationDTO;

public class PushNotificationReceived extends Event {
    private NotificationDTO notification;

    public PushNotificationReceived(NotificationDTO notification) {
        this.notification = notification;
    }

    public NotificationDTO getNotification() {
        return notification;
    }
}
