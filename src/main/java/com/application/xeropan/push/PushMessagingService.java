package com.application.xeropan.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.Settings;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.PushNotificationReceived;
import com.application.xeropan.models.dto.NotificationDTO;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Receives the app's push messages. The data carries a notification's fields under their server
 * names (id, notification_type, subject, message, classroom_id...); a push without a
 * notification_type but with a classroom_id comes from a classroom chat. The push is posted to the
 * running screens, kept in the settings for the screen the notification opens, and shown as a
 * notification that opens SplashActivity with the push's extras.
 */
public class PushMessagingService extends FirebaseMessagingService {

    private static final String PUSH_CHANNEL_ID = "pushes";
    private static final String PUSH_CHANNEL_NAME = "Notifications";
    private static final Gson GSON = new Gson();
    /**
     * Starts from the clock's seconds, so that a new process does not count again from the ids of
     * an earlier one and replace its notifications or match its stored chat pushes.
     */
    private static int lastGeneratedId = (int) (System.currentTimeMillis() / 1000);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        NotificationDTO notification = GSON.fromJson(GSON.toJsonTree(remoteMessage.getData()), NotificationDTO.class);
        Settings settings = XeropanApplication_.getInstance().getSettings();
        int generatedId = ++lastGeneratedId;

        Intent intent = new Intent(this, SplashActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (notification.getType() == null && notification.getClassRoomId() != null) {
            settings.storeChatPush(new PushNotification(generatedId, notification.getClassRoomId()));
            intent.putExtra("chat_push_id_key", generatedId);
        } else {
            ArrayList<Integer> pushNotificationIds = settings.getPushNotifications();
            if (pushNotificationIds == null) {
                pushNotificationIds = new ArrayList<>();
            }
            pushNotificationIds.add(notification.getId());
            settings.storePushNotifications(pushNotificationIds);
            intent.putExtra("notification_id_key", notification.getId());
        }
        ServiceBus.triggerEvent(new PushNotificationReceived(notification));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager.getNotificationChannel(PUSH_CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, generatedId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, PUSH_CHANNEL_ID)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getMessage())
                .setSmallIcon(R.drawable.push_ikon)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(this).notify(generatedId, notificationBuilder.build());
    }
}
