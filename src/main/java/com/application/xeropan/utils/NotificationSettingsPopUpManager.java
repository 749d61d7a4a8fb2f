/*
 * Asks the user for learning-reminder settings, saves them to the server and, when the enable
 * option was chosen, shows the server's confirmation as an info bar. startNotificationFlow opens
 * the popup only if the system reports notifications enabled for the app. The popup's two click
 * listeners set isNotificationEnabled, and its settings callback adds a practice reminder entry
 * and posts the settings through webServerService.
 */
package com.application.xeropan.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.application.xeropan.models.dto.LearningReminderSettings;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.PushInfoDTO;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.net.WebServerService_;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationSettingsPopUpManager {
    private Context context;

    private SimplePopupHelper popupHelper;

    /**
     * Defaults to false, so when neither option listener has run, a successful save shows no
     * notification.
     */
    boolean isNotificationEnabled = false;

    NotificationHelper notificationHelper;
    WebServerService webServerService;

    public NotificationSettingsPopUpManager(Context context) {
        this.context = context;
        this.popupHelper = new SimplePopupHelper();
        this.notificationHelper = NotificationHelper_.getInstance_(context);
        this.webServerService = WebServerService_.getInstance_(context);
    }

    private void showNotification(NotificationDTO notificationDTO) {
        // Removes any info bar already shown before adding the new one; an exception from
        // showInfoBar is caught so the network success callback ends normally.
        notificationHelper.clear();
        try {
            notificationHelper.showInfoBar(notificationDTO);
        } catch (Exception e) {

        }
    }

    public void showSettingsModifiedNotification(NotificationDTO notificationDTO) {
        showNotification(notificationDTO);
    }


    public void showSettingsPopUp() {
        popupHelper.showLearningReminderOptions(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNotificationEnabled = true;
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isNotificationEnabled = false;

            }
        }, false, new SimplePopupHelper.AdvancedPopUpCallback() {
            @Override
            public void getLearningReminderSettings(LearningReminderSettings learningReminderSettings) {
                // Appends an enabled practice_reminder entry to the settings the popup produced,
                // changing that object in place before it is sent.
                learningReminderSettings.getPushInfo().add(new PushInfoDTO("practice_reminder", true));
                webServerService.setPushNotificationSettings(learningReminderSettings, new Callback<LearningReminderSettings>() {
                    @Override
                    public void success(LearningReminderSettings learningReminderSettingsResponse, Response response) {
                        Log.d("LearningReminderSET", learningReminderSettingsResponse.toString());
                        // The flag is read when the response arrives, so it reflects whichever
                        // option listener ran last before then.
                        if (isNotificationEnabled)
                            showSettingsModifiedNotification(learningReminderSettingsResponse.getNotification());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("LearningReminderError", error.toString());
                    }
                });
            }
        });
    }

    public void startNotificationFlow() {
        boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (areNotificationsEnabled) {
            showSettingsPopUp();
        }
    }
}
