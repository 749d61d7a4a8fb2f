/*
 * Persists the app's settings in one private SharedPreferences file, one key per value, so they
 * outlive restarts. Plain values are written with the matching put method and come back with a
 * fixed default when the key is absent. Objects and lists pass through getObject and putObject,
 * which turn them into JSON with Gson and back. Every setter opens its own editor and calls apply,
 * so each value is saved on its own: later reads see it at once, and it reaches disk in the
 * background. Storing null for a string or an object removes its key, so the getter falls back to
 * its default.
 */
package com.application.xeropan.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.push.PushNotification;
import com.application.xeropan.utils.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, kept in SharedPreferences so they survive restarts: the signed-in user and
 * access token, languages, the student, the island, consent choices, pending pushes and the
 * one-time flags of screens. Objects are stored as JSON.
 */
public class Settings {

    /**
     * Name of the preferences file; changing it starts from an empty file and leaves every stored
     * value behind in the old one.
     */
    private static final String PREFERENCES_NAME = "xeropan_settings";

    /**
     * The keys below are the names values are stored under; renaming one makes its getter return
     * the default for users who already have data under the old name.
     */
    private static final String USER = "user";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String STUDENT = "student";
    private static final String LANGUAGE = "language";
    private static final String CONTENT_LANGUAGE = "content_language";
    private static final String LAST_VISITED_ISLAND = "last_visited_island";
    private static final String LOGGING_ENABLED = "logging_enabled";
    private static final String TIME_IN_APP = "time_in_app";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String INVITATION_CODE = "invitation_code";
    private static final String INVITATION_TOKEN = "invitation_token";
    private static final String CLASSROOM_CODE = "classroom_code";
    private static final String STUCK_IN_CLASS = "stuck_in_class";
    private static final String NEEDS_TO_JOIN_CLASS_AFTER_RESTART = "needs_to_join_class_after_restart";
    private static final String CLASSROOM_INTEREST_CHOOSER_SHOWN = "classroom_interest_chooser_shown";
    private static final String CHOSEN_GOAL = "chosen_goal";
    private static final String CHOSEN_LEVEL = "chosen_level";
    private static final String USER_OPTION_IN_SYSTEM = "user_option_in_system";
    private static final String USER_OPTION_IN_MARKETING = "user_option_in_marketing";
    private static final String PUSH_NOTIFICATIONS = "push_notifications";
    private static final String CHAT_PUSHES = "chat_pushes";
    private static final String NOTIFICATIONS_ENABLED = "notifications_enabled";
    private static final String PRACTICE_REMINDER_ENABLED = "practice_reminder_enabled";
    private static final String FOLLOWER_NOTIFICATION_ENABLED = "follower_notification_enabled";
    private static final String PENDING_LEARNED_LANGUAGE_CHANGE = "pending_learned_language_change";
    private static final String NEED_SHOW_LEVEL_CHOOSER_FOR_PENDING_CHANGE = "need_show_level_chooser_for_pending_change";
    private static final String ON_BOARDING_PRO_OFFER_SHOWN = "on_boarding_pro_offer_shown";
    private static final String NEED_LESSON_INTRO = "need_lesson_intro";
    private static final String INTRO_4_0_COMPLETED = "intro_4_0_completed";
    private static final String PRONUNCIATION_4_0_SHOWN = "pronunciation_4_0_shown";
    private static final String WELCOME_GERMAN_SHOWN = "welcome_german_shown";
    private static final String WELCOME_ES_FR_SHOWN = "welcome_es_fr_shown";
    private static final String FONT_SIZE_SCALE_POPUP_SHOWN = "font_size_scale_popup_shown";
    private static final String TIMER_FLOATING_TUTORIAL_SHOWN = "timer_floating_tutorial_shown";
    private static final String LESSON_TIMER_SESSION_STARTED = "lesson_timer_session_started";
    private static final String DAILY_TASK_SHOWED_WHEN_APP_OPENED = "daily_task_showed_when_app_opened";
    private static final String RATING_COMPLETED = "rating_completed";
    private static final String SURVEY_COMPLETED = "survey_completed";
    private static final String USER_LIKED_ON_FACEBOOK = "user_liked_on_facebook";
    private static final String FACEBOOK_SHARE_COMPLETED = "facebook_share_completed";
    private static final String JOIN_BETA_TESTER_COMPLETED = "join_beta_tester_completed";
    private static final String TEST_MOTIVATION_ENABLED = "test_motivation_enabled";
    private static final String SLOW_SOUND_PLAY_ENABLED = "slow_sound_play_enabled";
    private static final String OPTIONAL_ADAPTIVE_TESTING_ENABLED = "optional_adaptive_testing_enabled";
    private static final String LESSON_SOUNDS_ENABLED = "lesson_sounds_enabled";
    private static final String FLAMES = "flames";
    private static final String EMAIL = "email";

    /**
     * Opened once in the constructor; every getter and setter here reads and writes this one
     * instance.
     */
    private final SharedPreferences preferences;

    public Settings(Context context) {
        // MODE_PRIVATE keeps the file to this app; within the process the same name yields the
        // same preferences object, so separate Settings instances see each other's writes.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    // region user and session

    public UserDTO getUser() {
        // Null when no user is stored, because getObject returns null for a missing key.
        return getObject(USER, UserDTO.class);
    }

    /**
     * Null removes the stored user.
     */
    public void setUser(UserDTO user) {
        putObject(USER, user);
    }

    public String getAccessToken() {
        // Null until a token is stored, and again after it is set to null.
        return preferences.getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String accessToken) {
        // A null token removes the key, which puts getAccessToken back to null.
        preferences.edit().putString(ACCESS_TOKEN, accessToken).apply();
    }

    public Student getStudent() {
        // Null when no student is stored; setStudent(null) removes the stored one.
        return getObject(STUDENT, Student.class);
    }

    public void setStudent(Student student) {
        putObject(STUDENT, student);
    }

    public void setEmail(String email) {
        preferences.edit().putString(EMAIL, email).apply();
    }

    public String getFcmToken() {
        // Null until a token has been stored.
        return preferences.getString(FCM_TOKEN, null);
    }

    public void setFcmToken(String fcmToken) {
        preferences.edit().putString(FCM_TOKEN, fcmToken).apply();
    }

    public boolean isLoggingEnabled() {
        // False by default, so logging stays off until it is turned on.
        return preferences.getBoolean(LOGGING_ENABLED, false);
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        preferences.edit().putBoolean(LOGGING_ENABLED, loggingEnabled).apply();
    }

    /**
     * Seconds spent in the app's screens, summed over all visits.
     */
    public long getTimeInApp() {
        return preferences.getLong(TIME_IN_APP, 0);
    }

    public void setTimeInApp(long seconds) {
        // Overwrites the total; to add time, the caller reads getTimeInApp first. Example: 120
        // stored plus a 30-second visit means storing 150.
        preferences.edit().putLong(TIME_IN_APP, seconds).apply();
    }

    // endregion

    // region languages and island

    /**
     * The app's language code, or null while the system language is used.
     */
    public String getLanguage() {
        return preferences.getString(LANGUAGE, null);
    }

    public void setLanguage(String languageCode) {
        // A null code removes the key, and getLanguage returns null again.
        preferences.edit().putString(LANGUAGE, languageCode).apply();
    }

    /**
     * The code of the language whose content is learned, or "" before one is chosen.
     */
    public String getContentLanguage() {
        return preferences.getString(CONTENT_LANGUAGE, "");
    }

    public void setContentLanguage(String languageCode) {
        preferences.edit().putString(CONTENT_LANGUAGE, languageCode).apply();
    }

    /**
     * The island the user last looked at, or -1 when none is kept.
     */
    public int getLastVisitedIsland() {
        return preferences.getInt(LAST_VISITED_ISLAND, -1);
    }

    public void setLastVisitedIsland(int island) {
        // Any int is stored as given, 0 and -1 included.
        preferences.edit().putInt(LAST_VISITED_ISLAND, island).apply();
    }

    public void clearLastVisitedIsland() {
        // Removes the key rather than writing -1; getLastVisitedIsland gives -1 in both cases.
        preferences.edit().remove(LAST_VISITED_ISLAND).apply();
    }

    public String getPendingLearnedLanguageChangeLanguageId() {
        // An empty string, not null, when no change is pending.
        return preferences.getString(PENDING_LEARNED_LANGUAGE_CHANGE, "");
    }

    public void setPendingLearnedLanguageChangeLanguageId(String languageCode) {
        // A null code removes the key, so the getter returns "" again.
        preferences.edit().putString(PENDING_LEARNED_LANGUAGE_CHANGE, languageCode).apply();
    }

    public void clearPendingLearnedLanguageChangeLanguageId() {
        preferences.edit().remove(PENDING_LEARNED_LANGUAGE_CHANGE).apply();
    }

    public boolean hasPendingLanguageChange() {
        // Both null and the empty default count as no pending change. Example: after storing "x"
        // this returns true; after clearPendingLearnedLanguageChangeLanguageId the getter gives ""
        // and this returns false.
        String pending = getPendingLearnedLanguageChangeLanguageId();
        return pending != null && !pending.isEmpty();
    }

    public boolean needShowLevelChooserForPendingLearnedLanguageChange() {
        // False until set.
        return preferences.getBoolean(NEED_SHOW_LEVEL_CHOOSER_FOR_PENDING_CHANGE, false);
    }

    public void setNeedShowLevelChooserForPendingLearnedLanguageChange(boolean needShow) {
        preferences.edit().putBoolean(NEED_SHOW_LEVEL_CHOOSER_FOR_PENDING_CHANGE, needShow).apply();
    }

    // endregion

    // region invitation and classroom

    public String getInvitationCode() {
        // Null until a code is stored; the invitation token and classroom code below behave the
        // same way.
        return preferences.getString(INVITATION_CODE, null);
    }

    public void setInvitationCode(String invitationCode) {
        preferences.edit().putString(INVITATION_CODE, invitationCode).apply();
    }

    public String getInvitationToken() {
        return preferences.getString(INVITATION_TOKEN, null);
    }

    public void setInvitationToken(String invitationToken) {
        preferences.edit().putString(INVITATION_TOKEN, invitationToken).apply();
    }

    public String getClassRoomCode() {
        return preferences.getString(CLASSROOM_CODE, null);
    }

    public void setClassRoomCode(String classRoomCode) {
        preferences.edit().putString(CLASSROOM_CODE, classRoomCode).apply();
    }

    /**
     * Pins the user to the class across a restart, for example during onboarding.
     */
    public void setStuckInClass(String classId) {
        // Any non-null id, even an empty one, makes isStuckInClass true, and null removes the key.
        preferences.edit().putString(STUCK_IN_CLASS, classId).apply();
    }

    public boolean isStuckInClass() {
        // Only whether the key exists matters; the stored id is not returned by any method in this
        // class.
        return preferences.getString(STUCK_IN_CLASS, null) != null;
    }

    public void clearStuckInClass() {
        // Afterwards isStuckInClass returns false.
        preferences.edit().remove(STUCK_IN_CLASS).apply();
    }

    public void setNeedsToJoinClassAfterRestart(boolean needsToJoin) {
        preferences.edit().putBoolean(NEEDS_TO_JOIN_CLASS_AFTER_RESTART, needsToJoin).apply();
    }

    public boolean isClassroomInterestChooserShown() {
        // False until set, so on a fresh install the chooser counts as not yet shown.
        return preferences.getBoolean(CLASSROOM_INTEREST_CHOOSER_SHOWN, false);
    }

    public void setClassroomInterestChooserShown(boolean shown) {
        preferences.edit().putBoolean(CLASSROOM_INTEREST_CHOOSER_SHOWN, shown).apply();
    }

    // endregion

    // region onboarding choices and consent

    public int getChosenGoal() {
        // 0 when no goal has been stored; getChosenLevel works the same way.
        return preferences.getInt(CHOSEN_GOAL, 0);
    }

    public void setChosenGoal(int goal) {
        preferences.edit().putInt(CHOSEN_GOAL, goal).apply();
    }

    public int getChosenLevel() {
        return preferences.getInt(CHOSEN_LEVEL, 0);
    }

    public void setChosenLevel(int level) {
        preferences.edit().putInt(CHOSEN_LEVEL, level).apply();
    }

    public boolean getUserOptionInSystem() {
        // Consent defaults to false, so without a stored choice the user counts as not opted in;
        // the marketing flag below works the same way.
        return preferences.getBoolean(USER_OPTION_IN_SYSTEM, false);
    }

    public void setUserOptionInSystem(boolean optIn) {
        preferences.edit().putBoolean(USER_OPTION_IN_SYSTEM, optIn).apply();
    }

    public boolean getUserOptionInMarketing() {
        return preferences.getBoolean(USER_OPTION_IN_MARKETING, false);
    }

    public void setUserOptionInMarketing(boolean optIn) {
        preferences.edit().putBoolean(USER_OPTION_IN_MARKETING, optIn).apply();
    }

    public boolean isOnBoardingProOfferShown() {
        // False until set, so on a fresh install the offer counts as not yet shown.
        return preferences.getBoolean(ON_BOARDING_PRO_OFFER_SHOWN, false);
    }

    public void setOnBoardingProOfferShown(boolean shown) {
        preferences.edit().putBoolean(ON_BOARDING_PRO_OFFER_SHOWN, shown).apply();
    }

    // endregion

    // region pushes and notifications

    /**
     * Ids of the pushes that arrived while the app was closed, or null.
     */
    public ArrayList<Integer> getPushNotifications() {
        // The TypeToken keeps the element type that erasure would drop, so Gson builds an
        // ArrayList of Integer; the result is null when the key is absent.
        return getObject(PUSH_NOTIFICATIONS, new TypeToken<ArrayList<Integer>>() {}.getType());
    }

    /**
     * Replaces the stored ids; null removes them.
     */
    public void storePushNotifications(ArrayList<Integer> pushNotificationIds) {
        putObject(PUSH_NOTIFICATIONS, pushNotificationIds);
    }

    /**
     * Chat pushes that arrived while the app was closed, or null.
     */
    public List<PushNotification> getChatPushes() {
        // The list is read back as an ArrayList, so storeChatPush can append to the result.
        return getObject(CHAT_PUSHES, new TypeToken<ArrayList<PushNotification>>() {}.getType());
    }

    /**
     * Adds the push to the stored ones; null removes them all.
     */
    public void storeChatPush(PushNotification chatPush) {
        // A null push is the signal to clear every stored chat push.
        if (chatPush == null) {
            putObject(CHAT_PUSHES, null);
            return;
        }
        // Read, append and write back, so each call rewrites the whole list. Example: with [a]
        // stored, storing b reads [a], makes [a, b] and saves that as JSON.
        List<PushNotification> chatPushes = getChatPushes();
        if (chatPushes == null) {
            // With no list stored yet, the first push starts a new one.
            chatPushes = new ArrayList<>();
        }
        chatPushes.add(chatPush);
        putObject(CHAT_PUSHES, chatPushes);
    }

    public void setNotificationsEnabled(boolean enabled) {
        preferences.edit().putBoolean(NOTIFICATIONS_ENABLED, enabled).apply();
    }

    public void setPracticeReminderEnabled(boolean enabled) {
        preferences.edit().putBoolean(PRACTICE_REMINDER_ENABLED, enabled).apply();
    }

    public void setFollowerNotificationEnabled(boolean enabled) {
        preferences.edit().putBoolean(FOLLOWER_NOTIFICATION_ENABLED, enabled).apply();
    }

    // endregion

    // region one-time screens

    public void setNeedLessonIntro(boolean needLessonIntro) {
        preferences.edit().putBoolean(NEED_LESSON_INTRO, needLessonIntro).apply();
    }

    public boolean is4_0IntroCompleted() {
        // False until set, so a fresh install counts the intro as not completed.
        return preferences.getBoolean(INTRO_4_0_COMPLETED, false);
    }

    public void set4_0IntroCompleted(boolean completed) {
        preferences.edit().putBoolean(INTRO_4_0_COMPLETED, completed).apply();
    }

    public boolean is4_0_PronunciationShown() {
        // False until set; the two welcome flags below also start as not shown.
        return preferences.getBoolean(PRONUNCIATION_4_0_SHOWN, false);
    }

    public void set4_0_PronunciationShown(boolean shown) {
        preferences.edit().putBoolean(PRONUNCIATION_4_0_SHOWN, shown).apply();
    }

    public boolean isWelcomeGermanShown() {
        return preferences.getBoolean(WELCOME_GERMAN_SHOWN, false);
    }

    public void setWelcomeGermanShown(boolean shown) {
        preferences.edit().putBoolean(WELCOME_GERMAN_SHOWN, shown).apply();
    }

    public boolean isWelcomeEsFrShown() {
        return preferences.getBoolean(WELCOME_ES_FR_SHOWN, false);
    }

    public void setWelcomeEsFrShown(boolean shown) {
        preferences.edit().putBoolean(WELCOME_ES_FR_SHOWN, shown).apply();
    }

    public boolean getFontSizeScalePopupShown() {
        // False until set, so the popup counts as not yet shown.
        return preferences.getBoolean(FONT_SIZE_SCALE_POPUP_SHOWN, false);
    }

    public void setFontSizeScalePopupShown(boolean shown) {
        preferences.edit().putBoolean(FONT_SIZE_SCALE_POPUP_SHOWN, shown).apply();
    }

    public boolean getTimerFloatingTutorialShown() {
        // False until set; the tutorial counts as not yet shown.
        return preferences.getBoolean(TIMER_FLOATING_TUTORIAL_SHOWN, false);
    }

    public void setTimerFloatingTutorialShown(boolean shown) {
        preferences.edit().putBoolean(TIMER_FLOATING_TUTORIAL_SHOWN, shown).apply();
    }

    public boolean getLessonTimerSessionStarted() {
        // False until set; once set to true it stays true across restarts until it is set back to
        // false.
        return preferences.getBoolean(LESSON_TIMER_SESSION_STARTED, false);
    }

    public void setLessonTimerSessionStarted(boolean started) {
        preferences.edit().putBoolean(LESSON_TIMER_SESSION_STARTED, started).apply();
    }

    public void setDailyTaskIsShowedWhenAppOpened(boolean showed) {
        preferences.edit().putBoolean(DAILY_TASK_SHOWED_WHEN_APP_OPENED, showed).apply();
    }

    public boolean IsRatingCompleted() {
        // Rating, survey, Facebook like and share all start as not done, and each setter changes
        // only its own key.
        return preferences.getBoolean(RATING_COMPLETED, false);
    }

    public void setRatingCompleted(boolean completed) {
        preferences.edit().putBoolean(RATING_COMPLETED, completed).apply();
    }

    public boolean IsSurveyCompleted() {
        return preferences.getBoolean(SURVEY_COMPLETED, false);
    }

    public void setSurveyCompleted(boolean completed) {
        preferences.edit().putBoolean(SURVEY_COMPLETED, completed).apply();
    }

    public boolean IsUserLikedOnFacebook() {
        return preferences.getBoolean(USER_LIKED_ON_FACEBOOK, false);
    }

    public void setUserLikedOnFacebook(boolean liked) {
        preferences.edit().putBoolean(USER_LIKED_ON_FACEBOOK, liked).apply();
    }

    public boolean isFacebookShareCompleted() {
        return preferences.getBoolean(FACEBOOK_SHARE_COMPLETED, false);
    }

    public void setFacebookShareCompleted(boolean completed) {
        preferences.edit().putBoolean(FACEBOOK_SHARE_COMPLETED, completed).apply();
    }

    public void setJoinBetaTesterCompleted(boolean completed) {
        preferences.edit().putBoolean(JOIN_BETA_TESTER_COMPLETED, completed).apply();
    }

    // endregion

    // region lesson preferences

    public boolean isTestMotivationEnabled() {
        // Defaults to true, unlike most flags here, so test motivation is on until it is turned
        // off.
        return preferences.getBoolean(TEST_MOTIVATION_ENABLED, true);
    }

    public void setTestMotivationEnabled(boolean enabled) {
        preferences.edit().putBoolean(TEST_MOTIVATION_ENABLED, enabled).apply();
    }

    public boolean isSlowSoundPlayEnabled() {
        // False until set, so sounds play at normal speed unless this is turned on.
        return preferences.getBoolean(SLOW_SOUND_PLAY_ENABLED, false);
    }

    public void setSlowSoundPlayEnabled(boolean enabled) {
        preferences.edit().putBoolean(SLOW_SOUND_PLAY_ENABLED, enabled).apply();
    }

    public boolean isOptionalAdaptiveTestingEnabled() {
        // False until set.
        return preferences.getBoolean(OPTIONAL_ADAPTIVE_TESTING_ENABLED, false);
    }

    public void setOptionalAdaptiveTestingEnabled(boolean enabled) {
        preferences.edit().putBoolean(OPTIONAL_ADAPTIVE_TESTING_ENABLED, enabled).apply();
    }

    public boolean getLessonSoundsEnabled() {
        // Defaults to true, so lesson sounds play until they are turned off.
        return preferences.getBoolean(LESSON_SOUNDS_ENABLED, true);
    }

    public void setLessonSoundsEnabled(boolean enabled) {
        preferences.edit().putBoolean(LESSON_SOUNDS_ENABLED, enabled).apply();
    }

    /**
     * The user's current streak.
     */
    public int getFlames() {
        // 0 when no streak is stored.
        return preferences.getInt(FLAMES, 0);
    }

    public void setFlames(int flames) {
        // Overwrites the stored count; the caller works out the new value.
        preferences.edit().putInt(FLAMES, flames).apply();
    }

    // endregion

    private <T> T getObject(String key, java.lang.reflect.Type type) {
        // The result type is inferred from the caller. A Class such as UserDTO.class is also a
        // Type, so plain classes and TypeToken types both fit here.
        String json = preferences.getString(key, null);
        // A missing key gives null without calling Gson.
        return json != null ? GsonProvider.getGson().fromJson(json, type) : null;
    }

    private void putObject(String key, Object value) {
        // Removing the key, rather than storing the JSON for null, makes a cleared value and a
        // missing one look the same, so getObject returns null for both.
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            // Serialised through GsonProvider, the same source getObject reads the JSON back with.
            preferences.edit().putString(key, GsonProvider.getGson().toJson(value)).apply();
        }
    }
}
