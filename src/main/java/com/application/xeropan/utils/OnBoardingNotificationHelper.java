/*
 * Posts and removes a single onboarding notification together with an app icon badge.
 * createNotificationWithBadge makes sure, on Android 8.0 and later, that a minimum-importance
 * channel exists, posts a notification that reopens the splash screen, and sets the badge to 1.
 * clearNotificationAndBadge undoes this: it deletes the channel on 8.0+, cancels the same
 * notification id and sets the badge to 0. Because both use one fixed id and channel, a second
 * post replaces the first instead of adding another.
 */
package com.application.xeropan.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;

public class OnBoardingNotificationHelper {

    private static final String ON_BOARDING_CHANNEL_ID = "on_boarding";
    private static final String ON_BOARDING_CHANNEL_NAME = "On Boarding";
    private static final int ON_BOARDING_NOTIFICATION_ID = 577;

    public static void clearNotificationAndBadge(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Get the NotificationManager
            NotificationManager mNotificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The deleted channel is created again by the null check in
            // createNotificationWithBadge on the next post.
            if (mNotificationManager.getNotificationChannel(ON_BOARDING_CHANNEL_ID) != null)
                mNotificationManager.deleteNotificationChannel(ON_BOARDING_CHANNEL_ID);

        }
        NotificationManagerCompat.from(context).cancel(ON_BOARDING_NOTIFICATION_ID);
        BadgeUtils.setBadge(context, 0);
    }

    private static void createNotificationChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Importance is fixed when the channel is created; an existing channel keeps the
            // importance it was made with.
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel humanChannel = new NotificationChannel(
                    ON_BOARDING_CHANNEL_ID,
                    ON_BOARDING_CHANNEL_NAME,
                    importance);

            notificationManager.createNotificationChannel(humanChannel);
        }
    }

    public static void createNotificationWithBadge(Activity context, String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            if (notificationManager.getNotificationChannel(ON_BOARDING_CHANNEL_ID) == null)
                createNotificationChannel(notificationManager);
        }

        Intent intent = new Intent(context, SplashActivity_.class);
        // Tapping the notification clears the app's current task and starts the splash screen as
        // its new root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, a later post reuses this same PendingIntent
        // and updates it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, ON_BOARDING_CHANNEL_ID);

        notificationBuilder.setContentTitle(StringUtils.parseEmoji(context.getString(R.string.on_boarding_notification_title)));
        notificationBuilder.setContentText(StringUtils.parseEmoji(msg));

        // The collapsed view shows msg as content text, while BigTextStyle shows the whole of it
        // when the notification is expanded.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(StringUtils.parseEmoji(msg));
        notificationBuilder.setStyle(bigTextStyle);

        notificationBuilder.setSmallIcon(getNotificationIcon());
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setColor(context.getResources().getColor(R.color.ux_general_blue));
        // default priority
        notificationBuilder.setPriority(0);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);

        notificationManager.notify(ON_BOARDING_NOTIFICATION_ID, notificationBuilder.build());

        BadgeUtils.setBadge(context, 1);
    }

    private static int getNotificationIcon() {
        return R.drawable.push_ikon;
    }
}
