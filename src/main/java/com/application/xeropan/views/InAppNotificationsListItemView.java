package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of the in-app notification list.
 */
public class InAppNotificationsListItemView extends LinearLayout {

    public enum InAppNotificationViewType {
        NOTIFICATION
    }

    public InAppNotificationsListItemView(Context context) {
        super(context);
    }

    public InAppNotificationsListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
