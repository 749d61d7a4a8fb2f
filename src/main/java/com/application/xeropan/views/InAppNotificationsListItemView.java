package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.InAppNotificationsDTO;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A row of the in-app notification list: its title, its time when the server gave one, and a
 * mark while the user has not seen it.
 */
@EViewGroup(R.layout.view_in_app_notification_item)
public class InAppNotificationsListItemView extends LinearLayout {

    public enum InAppNotificationViewType {
        NOTIFICATION
    }

    @ViewById
    TextView notificationTitle;
    @ViewById
    TextView notificationTime;
    @ViewById
    View newMarker;

    public InAppNotificationsListItemView(Context context) {
        super(context);
    }

    public InAppNotificationsListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(InAppNotificationsDTO notification) {
        notificationTitle.setText(notification.getTitle());
        notificationTime.setText(notification.getDateTime());
        notificationTime.setVisibility(notification.getDateTime() == null ? GONE : VISIBLE);
        newMarker.setVisibility(notification.isNew() ? VISIBLE : GONE);
    }
}
