/*
 * Shows and edits the user's push notification settings, with the phone's own notification
 * permission deciding what can be switched on. On start it reads that permission, then loads the
 * saved settings from the server in the background and binds them to the toggles and the reminder
 * view. On resume the permission is read again, so the screen follows changes made in system
 * settings. On back, if notifications are allowed and the reminder view has finished binding, the
 * toggle states are sent to the server. When the reply has the practice reminder on, a fresh
 * Firebase token is registered before a confirmation bar is shown.
 */
package com.application.xeropan;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.NotificationManagerCompat;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.interfaces.LearningReminderController;
import com.application.xeropan.models.dto.LearningReminderSettings;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.PushInfoDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.views.LearningReminderView;
import com.application.xeropan.views.NewSettingToggleView;
import com.application.xeropan.views.UxMainButtonView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * AndroidAnnotations generates a subclass that inflates this layout and injects the annotated
 * views and fragment before init runs.
 */
@EActivity(R.layout.activity_daily_routine)
public class DailyRoutineActivity extends XActivity implements LearningReminderController {

    @FragmentById
    TitleBar titleBar;

    @ViewById
    LinearLayout getUpdatesContainer;

    @ViewById
    ImageView bellImage;

    @ViewById
    NewSettingToggleView otherReminders;

    @ViewById
    NewSettingToggleView studyGroupNotification;

    @ViewById
    NewSettingToggleView dailyRoutineReminder;

    @ViewById
    UxMainButtonView getRemindersButton;

    @ViewById
    FrameLayout studyGroupNotificationSeparator;

    @ViewById
    LearningReminderView learningReminderView;

    /**
     * Mirrors the practice reminder switch, so reminderEnabled(boolean) can skip updates that
     * would not change it.
     */
    private boolean reminderEnabled;

    /**
     * The system notification permission as of the last check in init or onResume; every enabled
     * state below is ANDed with it.
     */
    private boolean notificationsEnabled;

    /**
     * Set only by reminderBindFinished; until then back presses send nothing, so a half-bound
     * screen is never saved.
     */
    private boolean bindFinished;

    @AfterViews
    void init() {
        // Steps run in this order so notificationsEnabled is set before the background fetch
        // reaches bindUI, which relies on it.
        titleBar.init(this, getString(R.string.settings_daily_routine));
        titleBar.setBackIcon(R.drawable.light_close_icon);
        // The close icon leaves as the back key does, so the settings are sent either way.
        titleBar.setBackListener(view -> onBackPressed());

        bindBellImage(true);
        bindUiAccordingToNotificationsEnabled(NotificationManagerCompat.from(this).areNotificationsEnabled());
        getLearningReminderSettings();

        getRemindersButton.bind(getResources().getString(R.string.daily_routine_get_reminders_button),
                v -> startNotificationSettingsIntent());
        learningReminderView.setLearningReminderController(this);
    }

    /**
     * Several extras are set because different Android releases read different keys when opening
     * the app's notification settings page.
     */
    public void startNotificationSettingsIntent() {
        final Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("app_package", getPackageName());
        intent.putExtra("app_uid", getApplicationInfo().uid);
        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Runs on every return, including from the settings page opened by the get reminders
        // button, so a permission granted there takes effect at once.
        bindUiAccordingToNotificationsEnabled(NotificationManagerCompat.from(this).areNotificationsEnabled());
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (notificationsEnabled && bindFinished) {
            sendLearningReminderSettings();
        }
        super.onBackPressed();
    }

    private void bindBellImage(boolean enabled) {
        bellImage.setImageResource(R.drawable.bell_active);
    }

    @Background
    public void getLearningReminderSettings() {
        webServerService.getPushNotificationSettings(new Callback<LearningReminderSettings>() {
            @Override
            public void failure(RetrofitError error) {
                // The dialog text is the cause's text, or empty when the error or its cause is
                // null.
                final String description = (error != null && error.getCause() != null) ? error.getCause().toString() : "";
                handleError(new DialogMessage(description, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isFinishing()) {
                            getLearningReminderSettings();
                        }
                    }
                }));
            }

            @Override
            public void success(LearningReminderSettings learningReminderSettings, Response response) {
                bindUI(learningReminderSettings);
            }
        });
    }

    /**
     * Binds each entry by its type; the weekend type and unknown types set nothing here, and
     * learningReminderView.bind gets the whole object last. A toggle is on only if the server has
     * it on and notifications are allowed: enabled true with the permission off binds the switch
     * as off.
     */
    private void bindUI(LearningReminderSettings learningReminderSettings) {
        for(PushInfoDTO pushInfoDTO : learningReminderSettings.getPushInfo()) {
            boolean enabled;
            switch (pushInfoDTO.getType()) {
                case "practice_reminder":
                    if (learningReminderView != null) {
                        // Shows or hides the weekend area with no animation and no end callback,
                        // since this is the first bind.
                        learningReminderView.setWeekendTimeToggleContainerVisibility(pushInfoDTO.getEnabled(), false, null);
                    }
                    enabled = pushInfoDTO.getEnabled() && notificationsEnabled;
                    dailyRoutineReminder.bindToggle(getResources().getString(R.string.daily_routine_daily_notifications), enabled,
                            (buttonView, enabled1) -> {
                                dailyRoutineReminder.getSwitchButton().setClickable(false);
                                learningReminderView.setClickTrap(true);
                                setPushEnabled(enabled1);
                                learningReminderView.setWeekendTimeToggleContainerVisibility(enabled1, true, () -> {
                                    if (dailyRoutineReminder != null && learningReminderView != null) {
                                        dailyRoutineReminder.getSwitchButton().setClickable(true);
                                        learningReminderView.setClickTrap(false);
                                    }
                                });
                                learningReminderView.setActive(enabled1);
                                // Turning the reminder off also clears the weekend toggle, so
                                // weekend never stays on without the daily reminder.
                                if (!enabled1) {
                                    learningReminderView.getWeekendTimeToggle().setChecked(enabled1);
                                }
                                reminderEnabled = enabled1;
                            });
                    // reminderEnabled and the view's active state are set from the bound value so
                    // they agree with the switch before any user input.
                    enabled = pushInfoDTO.getEnabled() && notificationsEnabled;
                    reminderEnabled = enabled;
                    learningReminderView.setActive(enabled);
                    break;
                case "study_group":
                    // Members for whom isDktMember is true get no follower toggle; the toggle and
                    // its separator are hidden instead.
                    if (sessionManager.isDktMember()) {
                        studyGroupNotification.setVisibility(View.GONE);
                        studyGroupNotificationSeparator.setVisibility(View.GONE);
                    } else {
                        enabled = pushInfoDTO.getEnabled() && notificationsEnabled;
                        studyGroupNotification.bindToggle(getResources().getString(R.string.daily_routine_followers), enabled,
                                (buttonView, enabled1) -> toggleFollowNotificationEnabled(enabled1));
                    }
                    break;
                case "other":
                    enabled = pushInfoDTO.getEnabled() && notificationsEnabled;
                    otherReminders.bindToggle(getResources().getString(R.string.daily_routine_other_notifications), enabled,
                            (buttonView, enabled1) -> {});
                    break;
                case "weekend":
                    break;
            }
        }
        learningReminderView.bind(learningReminderSettings, notificationsEnabled);
    }

    /**
     * Without permission the get updates prompt fades in over 500 ms; with it the prompt fades
     * out, and every switch and the day picker follow the flag.
     */
    private void bindUiAccordingToNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
        bindBellImage(enabled);
        if (notificationsEnabled) {
            AnimationHelper.alphaFadeOutWithBlowAnimation(getUpdatesContainer, 500);
        } else {
            AnimationHelper.alphaFadeInWithBlowAnimation(getUpdatesContainer, 500);
        }
        learningReminderView.getDayPicker().setTouchEnabled(notificationsEnabled);
        otherReminders.getSwitchButton().setEnabled(notificationsEnabled);
        studyGroupNotification.getSwitchButton().setEnabled(notificationsEnabled);
        dailyRoutineReminder.getSwitchButton().setEnabled(notificationsEnabled);

        // Switches are also cleared, so the states sent later cannot claim a notification that the
        // system would block.
        if (!enabled) {
            learningReminderView.getWeekendTimeToggle().setChecked(false);
            dailyRoutineReminder.getSwitchButton().setChecked(false);
            studyGroupNotification.getSwitchButton().setChecked(false);
            otherReminders.getSwitchButton().setChecked(false);
            reminderEnabled = false;
            learningReminderView.setActive(false);
        }
    }

    /**
     * Stores the practice reminder locally and sends it as an option; with notifications off both
     * get false whatever the switch says.
     */
    public void setPushEnabled(boolean enabled) {
        app.getSettings().setPracticeReminderEnabled(notificationsEnabled && enabled);
        setOption("practice_reminder", notificationsEnabled && enabled);
    }

    /**
     * Same as setPushEnabled but under the follower_notifications_enabled key.
     */
    public void toggleFollowNotificationEnabled(boolean enabled) {
        app.getSettings().setFollowerNotificationEnabled(notificationsEnabled && enabled);
        setOption("follower_notifications_enabled", notificationsEnabled && enabled);
    }

    @Override
    public void showNotification(NotificationDTO notification) {
        // Any info bar already shown is cleared first; errors while showing are swallowed so a
        // failed bar does not break the settings flow.
        notificationHelper.clear();
        try {
            notificationHelper.showInfoBar(notification);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on the UI thread because it is called from the token update callback.
     */
    @UiThread
    public void showSettingsModifiedNotification(NotificationDTO notification) {
        showNotification(notification);
    }

    public void sendLearningReminderSettings() {
        // The reminder view supplies its own entries, and the four switch states are appended as
        // typed entries after them.
        LearningReminderSettings learningReminderSettings = learningReminderView.getLearningReminderSettings(false);
        List<PushInfoDTO> pushInfos = learningReminderSettings.getPushInfo();
        pushInfos.add(new PushInfoDTO("other", otherReminders.getSwitchButton().isChecked()));
        pushInfos.add(new PushInfoDTO("study_group", studyGroupNotification.getSwitchButton().isChecked()));
        pushInfos.add(new PushInfoDTO("practice_reminder", dailyRoutineReminder.getSwitchButton().isChecked()));
        pushInfos.add(new PushInfoDTO("weekend", learningReminderView.getWeekendTimeToggle().isChecked()));
        setLearningReminderSettings(learningReminderSettings);
    }

    @Background
    public void setLearningReminderSettings(LearningReminderSettings learningReminderSettings) {
        // On failure the retry resends the same object, again only while the activity is not
        // finishing.
        webServerService.setPushNotificationSettings(learningReminderSettings, new Callback<LearningReminderSettings>() {
            @Override
            public void failure(RetrofitError error) {
                final String description = (error != null && error.getCause() != null) ? error.getCause().toString() : "";
                handleError(new DialogMessage(description, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isFinishing()) {
                            setLearningReminderSettings(learningReminderSettings);
                        }
                    }
                }));
            }

            @Override
            public void success(LearningReminderSettings learningReminderSettings, Response response) {
                Log.d("LearningReminderSET", learningReminderSettings.toString());
                boolean practiceEnabled = false;
                // Reads the practice state from the server's reply rather than the switches; if
                // the type appears more than once, the last entry wins.
                for(PushInfoDTO pushInfoDTO : learningReminderSettings.getPushInfo()) {
                    if (pushInfoDTO.getType().equals("practice_reminder")) {
                        practiceEnabled = pushInfoDTO.getEnabled();
                    }
                }

                // Always update fcm id if practice reminder is enabled
                if (practiceEnabled) {
                    registerFCM(learningReminderSettings);
                }
            }
        });
    }

    @Background
    public void setOption(String key, boolean value) {
        HashMap<String, String> optionsJsonMap = new HashMap<>();
        optionsJsonMap.put(key, String.valueOf(value));
        HashMap<String, HashMap<String, String>> options = new HashMap<>();
        options.put("option", optionsJsonMap);
        webServerService.setOption(options, new Callback<OptionsDTO>() {
            @Override
            public void failure(RetrofitError error) {
                final String description = (error != null && error.getCause() != null) ? error.getCause().toString() : "";
                handleError(new DialogMessage(description, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isFinishing()) {
                            setOption(key, value);
                        }
                    }
                }));
            }

            // Nothing is done on success; the local settings were already set before the call.
            @Override
            public void success(OptionsDTO options, Response response) {
            }
        });
    }

    @Override
    public void reminderBindFinished() {
        bindFinished = true;
    }

    @Override
    public void reminderEnabled(boolean enabled) {
        if (reminderEnabled != enabled) {
            dailyRoutineReminder.getSwitchButton().setChecked(enabled);
            reminderEnabled = enabled;
        }
    }

    @Background
    void updateDeviceToken(final LearningReminderSettings learningReminderSettings, final String oldDeviceToken, final String newDeviceToken) {
        // The old token is sent with the new one; on success the new one is stored locally, so the
        // next update passes it as the old token.
        webServerService.registerDevice(newDeviceToken, oldDeviceToken, getDeviceName(), new Callback<UserDTO>() {
            @Override
            public void failure(RetrofitError error) {
                final String description = (error != null && error.getCause() != null) ? error.getCause().toString() : "";
                handleError(new DialogMessage(description, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (!isFinishing()) {
                            updateDeviceToken(learningReminderSettings, oldDeviceToken, newDeviceToken);
                        }
                    }
                }));
            }

            @Override
            public void success(UserDTO user, Response response) {
                app.getSettings().setFcmToken(newDeviceToken);
                Log.d("FCM", "Device token updated");
                showSettingsModifiedNotification(learningReminderSettings.getNotification());
            }
        });
    }

    @Background
    void registerFCM(final LearningReminderSettings learningReminderSettings) {
        // The token arrives in an asynchronous listener; on failure notifications are turned off
        // in local settings and nothing is sent. On success the stored token becomes the old one
        // and the result the new one.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                app.getSettings().setNotificationsEnabled(false);
                Log.w("FCM", "getInstanceId failed", task.getException());
                return;
            }
            updateDeviceToken(learningReminderSettings, app.getSettings().getFcmToken(), task.getResult());
        });
    }
}
