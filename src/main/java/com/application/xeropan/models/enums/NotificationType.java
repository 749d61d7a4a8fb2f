package com.application.xeropan.models.enums;

import com.google.gson.annotations.SerializedName;

/**
 * The kind of a notification. Dialog types are shown as a popup, the others as an info bar;
 * types with an in-app notification are shown when their push arrives while the app is open.
 * <p>
 * The order is fixed: NotificationHelper.okCallback switches on ordinal(), with 1 rating the app,
 * 6 and 7 opening the friend's profile, 12 showing my classrooms and 29 opening the classroom.
 * The RESERVED constants only keep those positions; the server sends none of them.
 */
public enum NotificationType {
    @SerializedName("default_dropdown")
    DEFAULT_DROPDOWN(false, false),
    @SerializedName("rate_application")
    RATE_APPLICATION(true, false),
    @SerializedName("update_version")
    UPDATE_VERSION(true, false),
    @SerializedName("new_lesson")
    NEW_LESSON(false, false),
    @SerializedName("churn_push")
    CHURN_PUSH(false, false),
    @SerializedName("sales_push")
    SALES_PUSH(false, false),
    @SerializedName("somebody_follow_you")
    SOMEBODY_FOLLOW_YOU(false, true),
    @SerializedName("new_friend_login")
    NEW_FRIEND_LOGIN(false, true),
    @SerializedName("inviter_gained_coins")
    INVITER_GAINED_COINS(true, true),
    @SerializedName("ceo_message")
    CEO_MESSAGE(false, true),
    @SerializedName("hud_flame_info")
    HUD_FLAME_INFO(false, false),
    @SerializedName("hud_star_info")
    HUD_STAR_INFO(false, false),
    @SerializedName("classroom_interests_saved")
    CLASSROOM_INTERESTS_SAVED(false, false),
    @SerializedName("hud_timer_info")
    HUD_TIMER_INFO(false, false),
    @SerializedName("favourite_expression_info")
    FAVOURITE_EXPRESSION_INFO(false, false),
    @SerializedName("notification_set")
    NOTIFICATION_SET(false, false),
    @SerializedName("learned_language_changed")
    LEARNED_LANGUAGE_CHANGED(false, false),
    @SerializedName("notifications_disabled")
    NOTIFICATIONS_DISABLED(false, false),
    @SerializedName("scheduled_push_setup")
    SCHEDULED_PUSH_SETUP(true, false),
    @SerializedName("league_top_placement")
    LEAGUE_TOP_PLACEMENT(true, true),
    @SerializedName("offboarding_island_alert")
    OFFBOARDING_ISLAND_ALERT(true, false),
    @SerializedName("show_fullscreen_sale")
    SHOW_FULLSCREEN_SALE(true, false),
    @SerializedName("show_grace_period")
    SHOW_GRACE_PERIOD(true, false),
    @SerializedName("show_re_subscription")
    SHOW_RE_SUBSCRIPTION(true, false),
    @SerializedName("island_extra_offer")
    ISLAND_EXTRA_OFFER(true, false),
    RESERVED_25(false, false),
    RESERVED_26(false, false),
    RESERVED_27(false, false),
    RESERVED_28(false, false),
    @SerializedName("classroom_notification")
    CLASSROOM_NOTIFICATION(false, false);

    private final boolean dialog;
    private final boolean notificationInApp;

    NotificationType(boolean dialog, boolean notificationInApp) {
        this.dialog = dialog;
        this.notificationInApp = notificationInApp;
    }

    public boolean hasNotificationInApp() {
        return notificationInApp;
    }

    public boolean isDialog() {
        return dialog;
    }
}
