/*
 * Sends user actions to the server and mirrors the returned user's options into local settings.
 * sendUserAction hands the request to WebServerService with a callback that runs later. On a valid
 * reply it replaces the application's user and then calls updateLocalSettings, which can also be
 * called on its own with any user. Both methods read the injected app and webServerService fields,
 * which must be filled, as UserActionManager_.init_ does, before either is called.
 */
package com.application.xeropan.utils;

import com.application.xeropan.android.Settings;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.WebServerService;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reports what the user did to the server and keeps the local copy of the user's server-side
 * options in step.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserActionManager {

    /**
     * Supplies setUser and getSettings; null until injection.
     */
    @App
    protected XeropanApplication app;

    /**
     * Carries the action request; null until injection.
     */
    @Bean
    protected WebServerService webServerService;

    /**
     * The server answers with the updated user, which is stored together with its options. A
     * failure is dropped: the action is only a statistic.
     */
    public void sendUserAction(UserActionType type, long value) {
        // Returns at once with no result; success or failure runs later on the callback.
        webServerService.sendUserAction(type, value, new Callback<UserDTO>() {
            @Override
            public void success(UserDTO user, Response response) {
                // A null user or one that fails isValid changes nothing, so neither the app's user
                // nor the settings are touched.
                if (user != null && user.isValid()) {
                    app.setUser(user);
                    if (user.getUserSettings() != null) {
                        updateLocalSettings(user);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Copies the user's options that the app keeps locally into the settings. Options the user
     * does not carry are left as they are.
     */
    public void updateLocalSettings(UserDTO user) {
        // The user itself must not be null; it is dereferenced here without a check and would
        // throw NullPointerException.
        OptionsDTO options = user.getUserSettings();
        if (options == null) {
            return;
        }
        Settings settings = app.getSettings();
        // Each key is tested with contains before getValue, so a missing key keeps the earlier
        // setting; with options holding only practice_reminder, only setPracticeReminderEnabled
        // runs.
        if (options.contains("survey_complete")) {
            settings.setSurveyCompleted(options.getValue("survey_complete"));
        }
        if (options.contains("rating_complete")) {
            settings.setRatingCompleted(options.getValue("rating_complete"));
        }
        if (options.contains("facebook_liked")) {
            settings.setUserLikedOnFacebook(options.getValue("facebook_liked"));
        }
        if (options.contains("settings_facebook_share")) {
            settings.setFacebookShareCompleted(options.getValue("settings_facebook_share"));
        }
        if (options.contains("join_beta_tester_complete")) {
            settings.setJoinBetaTesterCompleted(options.getValue("join_beta_tester_complete"));
        }
        if (options.contains("practice_reminder")) {
            settings.setPracticeReminderEnabled(options.getValue("practice_reminder"));
        }
        if (options.contains("follower_notifications_enabled")) {
            settings.setFollowerNotificationEnabled(options.getValue("follower_notifications_enabled"));
        }
        // Keys and setter names differ in places; this key feeds set4_0IntroCompleted, so match on
        // the key string when adding options.
        if (options.contains("intro_4_0_shown")) {
            settings.set4_0IntroCompleted(options.getValue("intro_4_0_shown"));
        }
        if (options.contains("intro_4_0_pronunciation_shown")) {
            settings.set4_0_PronunciationShown(options.getValue("intro_4_0_pronunciation_shown"));
        }
        if (options.contains("need_lesson_intro")) {
            settings.setNeedLessonIntro(options.getValue("need_lesson_intro"));
        }
        if (options.contains("welcome_german_shown")) {
            settings.setWelcomeGermanShown(options.getValue("welcome_german_shown"));
        }
        if (options.contains("welcome_es_fr_shown")) {
            settings.setWelcomeEsFrShown(options.getValue("welcome_es_fr_shown"));
        }
        if (options.contains("font_size_scale_popup_shown")) {
            settings.setFontSizeScalePopupShown(options.getValue("font_size_scale_popup_shown"));
        }
    }
}
