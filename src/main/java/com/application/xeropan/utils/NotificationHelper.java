/*
 * Keeps one app-wide queue of notifications and shows them one at a time, either as a dropdown
 * info bar at the top of the screen or as a popup chosen by notification type. Callers add entries
 * with addNotification or addMessageToFistPlace and then call showMessage(Context, boolean), which
 * takes the head of the queue, stores the context and current notification in shared fields, and
 * sends dialog types to processNotificationType and all others to showInfoBar. The isShowing flag
 * controls display: while something is on screen, a polled entry goes back into the queue instead
 * of being shown. Closing through okCallback, cancelCallback or closeCallback runs
 * showAnotherMessage, which polls again one second later, so the queue drains one item after
 * another. The context field must be set before showInfoBar or showInfoDialog runs;
 * stopNotifications clears it.
 */
package com.application.xeropan.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.application.xeropan.ProfileFriendActivity;
import com.application.xeropan.ProfileFriendActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SettingsActivity;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.chat.ChatBotActivity;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.model.ShowMyClassRoomsPageEvent;
import com.application.xeropan.classroom.model.TogglIsDropdownNotificationDelayed;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.core.ResourceManager;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.OpenWithProOfferDialogEvent;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.game.BaseIslandActivity;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.views.GooglePlayLogoView;
import com.application.xeropan.views.GooglePlayLogoView_;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.DeferredManager;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Singleton scope gives every activity the same instance, so context, notification and isShowing
 * always reflect the most recent caller.
 */
@EBean(scope= EBean.Scope.Singleton)
public class NotificationHelper {
    /**
     * FIFO queue backed by a LinkedList; addMessageToFistPlace and showMessage(Context, boolean)
     * cast it to LinkedList to insert and read at index 0, so another Queue implementation would
     * make those casts fail.
     */
    private Queue<NotificationDTO> notifications = new LinkedList<>();

    /**
     * Latest popup from showInfoDialog or showUxErrorDialog; each call replaces the reference, and
     * closeDialogs cancels only the one it currently points at.
     */
    AlertDialog infoDialog;
    /**
     * Dropdown bar built by showInfoBar; it is cancelled by closeDialogs, by the swipe listener
     * and by the ten-second close task.
     */
    Dialog infoBarDialog;
    /**
     * Auto-close task for the current bar; showInfoBar replaces it each time.
     */
    private TimerTask closeTask;
    /**
     * Optional listener called with a null view when the bar closes; closeDialogs calls it once
     * and then clears it, while the timer close task calls it and leaves it set.
     */
    private View.OnClickListener infoBarCancelCallback;

    /**
     * Context from the last show call; all inflation, resource lookups and activity casts use it,
     * so it changes with every caller that passes a new one.
     */
    Context context;

    /**
     * Set when the user taps the bar or a default popup button. The cancel listener then reaches
     * closeCallback, which sees the flag, resets it and returns, so the queue advances only once
     * per tap.
     */
    private boolean buttonClicked = false;
    /**
     * True while a bar or popup from this helper is meant to be on screen; showMessage,
     * showMessageOnce and showInfoBarOnUI set it, and closeDialogs and the close paths clear it.
     */
    private boolean isShowing = false;

    /**
     * Stops a second UPDATE_VERSION popup from stacking on top of the first; only the popup's
     * button resets it.
     */
    private boolean forceUpdatePopupOnScreen;

    /**
     * Notification currently being handled; okCallback and navigateToClassroomPage read it, so it
     * must be the one on screen when they run.
     */
    NotificationDTO notification;

    /**
     * Filter from the last showMessage(Context, boolean) call; okCallback and showAnotherMessage
     * reuse it when they drain further entries.
     */
    private boolean isOnlyPushes = false;

    /**
     * Application object; closeDialogs resets its error-message-showing flag and okCallback writes
     * rating settings through it.
     */
    @App
    public XeropanApplication app;
    @Bean
    public ResourceManager resourceManager;
    @Bean
    public SalesFlowManager salesFlowManager;
    @Bean
    public WebServerService webServerService;

    /**
     * One timer per bar. showInfoBar cancels and purges the previous timer before it schedules a
     * new one, so an older bar's timeout cannot cancel the newer bar through the shared
     * infoBarDialog field.
     */
    private Timer infoBarTimer;

    /**
     * Inserts at the head, so the next showMessage(Context, boolean) poll returns this entry
     * before anything already queued.
     */
    public void addMessageToFistPlace(NotificationDTO notification) {
        ((LinkedList<NotificationDTO>)notifications).add(0, notification);
    }

    /**
     * Appends to the tail; nothing is shown until a showMessage overload drains the queue.
     */
    public void addNotification(NotificationDTO notification) {
        notifications.add(notification);
    }

    /**
     * Cancels whichever of the popup and the bar is on screen, and calls the bar cancel callback
     * once. Exceptions from cancel are swallowed, and the finally block always clears isShowing
     * and the app's error flag, so a failing cancel cannot leave the queue blocked.
     */
    private void closeDialogs() {
        try {
            if (infoDialog != null && infoDialog.isShowing()) {
                infoDialog.cancel();
            }
            if (infoBarDialog != null && infoBarDialog.isShowing()) {
                // Cancelling the bar fires its cancel listener, which removes the layout listener
                // and calls closeCallback.
                infoBarDialog.cancel();
                if (infoBarCancelCallback != null) {
                    infoBarCancelCallback.onClick(null);
                    infoBarCancelCallback = null;
                }
            }
        }catch (Exception e){
        } finally {
            isShowing = false;
            app.setErrorMessageIsShowing(false);
        }
    }

    /**
     * Runs on the UI thread after the user accepts the current notification: it closes dialogs,
     * performs the type-specific action and then schedules another poll. In the friend-profile and
     * default branches, showMessage polls at once and showAnotherMessage polls again a second
     * later. If the first poll put something on screen, isShowing makes the second one append its
     * entry back to the tail.
     */
    @UiThread
    void okCallback() {
        closeDialogs();
        if (notification != null) {
            // the case labels are NotificationType ordinals
            switch (notification.getType().ordinal()) {
                case 1:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                    context.startActivity(intent);
                    ((XActivity)context).setOption("rating_complete", 1);
                    app.getSettings().setRatingCompleted(true);
                    break;

                // From settings it posts an event and finishes the settings screen, so the screen
                // underneath handles the request; on an island screen it opens the classes tab
                // through the bottom bar. Any other context does nothing.
                case 12:
                    if(context instanceof SettingsActivity){
                        ServiceBus.triggerEvent(new ShowMyClassRoomsPageEvent());
                        ((SettingsActivity)context).finish();
                    }else if(context instanceof BaseIslandActivity){
                        ((BaseIslandActivity)context).getBottomBar().showMyClasses();
                    }
                    break;
                case 29:
                    // Both branches navigate the same way; any other context type gets no
                    // navigation.
                    if(context instanceof SettingsActivity){
                        navigateToClassroomPage();
                    }else if(context instanceof BaseIslandActivity){
                        navigateToClassroomPage();
                    }
                    break;
                case 7:
                case 6:
                    // Fetches the related user's profile asynchronously; the profile screen opens
                    // only for a valid response, and failures are ignored. The next message is
                    // shown right away without waiting for the response.
                    webServerService.getFriendProfile(notification.getRelatedUserId(), new Callback<ProfileDTO>() {
                        @Override
                        public void success(ProfileDTO profileDTO, Response response) {
                            // The badge is hidden as soon as the response arrives, whether or not
                            // the profile is valid.
                            if(context instanceof BaseIslandActivity) {
                                ((BaseIslandActivity)context).setProfileBadgeVisibility(false);
                            }
                            if (profileDTO != null && profileDTO.isValid()) {
                                ProfileFriendActivity_.intent(context).openFrom(ProfileFriendActivity.OpenFrom.NOTIFICATIONS).position(0).userDTO(profileDTO.getUser()).start();

                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                    showMessage(this.context, isOnlyPushes);
                    break;
                default:
                    showMessage(this.context, isOnlyPushes);
                    break;
            }
        }
        showAnotherMessage();
    }

    /**
     * Opens the classroom pager for the notification's classroom id, starting on page 2 when a
     * teacher image URL is present and on page 0 otherwise. Nothing happens when the classroom
     * list is not loaded or the id is not found.
     */
    @UiThread
    void navigateToClassroomPage() {
        int startingPage = notification.getClassroomTeacherImageUrl() != null ? 2 : 0;
        if (ClassRoomDataHolder.getClassRooms() != null
                && ClassRoomDataHolder.getClassRoomById(notification.getClassRoomId()) != null) {
            ClassRoomPagerActivity_.intent(context)
                    .classRoom(ClassRoomDataHolder.getClassRoomById(notification.getClassRoomId()))
                    .startingPage(startingPage)
                    .openedFromIsland(true)
                    .start();
        }
    }

    /**
     * Handles the popup OK tap. Removing the cancel listener first stops the cancel() inside
     * closeDialogs from also running that listener's close logic. Without a callback the default
     * okCallback flow runs with buttonClicked set. With a callback the caller's listener runs
     * before the popup closes, and the queue is not advanced.
     */
    @UiThread
    public void onClickHandleAndDisableCancelCallback(View.OnClickListener cb, View v) {
        if (infoDialog != null) {
            infoDialog.setOnCancelListener(null);
        }
        if (cb == null) {
            buttonClicked = true;
            okCallback();
        } else {
            cb.onClick(v);
            closeDialogs();
        }
    }

    /**
     * Default cancel-button handler: it logs the notification, closes everything and schedules the
     * next queued message one second later.
     */
    @UiThread
    void cancelCallback() {
        if (notification != null) {
            Log.d("CANCEL", notification.toString());
        }
        closeDialogs();
        showAnotherMessage();
    }

    /**
     * Returns true only when endTime is set, non-empty, parses as RFC 3339 and lies before the
     * current time. Any exception, including a parse failure or a null notification, is swallowed
     * and counts as not expired. Example: an endTime one hour in the past gives epoch millis below
     * the current millis, so the result is true.
     */
    public static boolean isNotificationExpired(NotificationDTO notification)  {
        boolean result = false;
        try {
            if(notification.getEndTime() != null && !notification.getEndTime().isEmpty() && TimeUtils.getEpochMillisFromRfc3339(notification.getEndTime()) < Calendar.getInstance().getTimeInMillis()) {
                result = true;
            }
        } catch (Exception e) {}
        return result;
    }

    /**
     * Scans only the queued entries, not the one on screen. Types are compared with equals, so an
     * entry with a null type would throw here.
     */
    public boolean hasThisTypeOfMessageInPool(NotificationType type) {
        for(NotificationDTO notification : notifications) {
            if(notification.getType().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reached from cancel listeners. When a button tap has already started the flow, it only
     * resets the flags, so one close advances the queue once; otherwise it closes the dialogs and
     * schedules the next message.
     */
    @UiThread
    void closeCallback() {
        if(buttonClicked){
            buttonClicked = false;
            isShowing = false;
            return;
        }

        if (notification != null) {
            Log.d("CLOSE", notification.toString());
        }
        closeDialogs();
        showAnotherMessage();
    }

    /**
     * Builds locally defined informational notifications with an icon resource name, a title and a
     * message taken from string resources or ResourceManager. Types not listed return null, so
     * callers must check the result.
     */
    public NotificationDTO build( Context context, NotificationType type) {

        switch (type) {

            case HUD_FLAME_INFO:
                return new NotificationDTO(
                        NotificationType.HUD_FLAME_INFO,
                        "hud_info_flame",
                        context.getString(R.string.Hud_Flame_info_title),
                        resourceManager.getHudFlameInfo(context));

            case HUD_STAR_INFO:
                return new NotificationDTO(
                        NotificationType.HUD_STAR_INFO,
                        "hud_info_star",
                        context.getString(R.string.Hud_Star_info_title),
                        context.getString(R.string.Hud_Star_info));

            case HUD_TIMER_INFO:
                return new NotificationDTO(
                        NotificationType.HUD_TIMER_INFO,
                        "hud_info_timer",
                        context.getString(R.string.Hud_timer_info_title),
                        context.getString(R.string.Hud_timer_info));

            case FAVOURITE_EXPRESSION_INFO:
                return new NotificationDTO(
                        NotificationType.FAVOURITE_EXPRESSION_INFO,
                        "ic_favourite_dropdown",
                        context.getString(R.string.FavouriteTooltip_Title),
                        context.getString(R.string.FavouriteTooltip_Description));

            case NOTIFICATION_SET:
                return new NotificationDTO(
                        NotificationType.NOTIFICATION_SET,
                        "notification_set",
                        context.getString(R.string.Hud_notification_title),
                        context.getString(R.string.Hud_notification_info));

            case LEARNED_LANGUAGE_CHANGED:
                // Icon, title and description come from ResourceManager and follow the learned
                // language it reports.
                return new NotificationDTO(
                        NotificationType.LEARNED_LANGUAGE_CHANGED,
                        resourceManager.getLearnedLanguageIconForNotification(),
                        resourceManager.getLearnedLanguageTitleForNotification(context),
                        resourceManager.getLearnedLanguageDescriptionForNotification(context));
            default:
                return null;
        }
    }

    /**
     * Gives the vertical offset for the bar: 0 on the chat bot and classroom pager screens,
     * otherwise the system status_bar_height dimension. When that resource is missing it falls
     * back to 24dp from Marshmallow on and 25dp before, rounded up to pixels. Example: API 23 at
     * density 2.75 gives ceil(24 × 2.75) = 66 px.
     */
    public int getStatusBarHeight(Context context) {
        if(context instanceof  ChatBotActivity || context instanceof ClassRoomPagerActivity){
            return 0;
        }else {
            int result = 0;
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            } else {
                int dp;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dp = 24;
                } else {
                    dp = 25;
                }
                result = (int) Math.ceil(dp * res.getDisplayMetrics().density);
            }
            return result;
        }
    }

    /**
     * Counts only queued entries; a notification on screen has already been removed from the
     * queue.
     */
    public boolean hasNotification() {
        return !notifications.isEmpty();
    }

    public boolean isShowing() {
        return isShowing;
    }

    public int queueSize() {
        return notifications.size();
    }

    /**
     * This listener runs when the next bar closes, through closeDialogs or the ten-second timer.
     */
    public void setInfoBarCancelCallback(View.OnClickListener infoBarCancelCallback) {
        this.infoBarCancelCallback = infoBarCancelCallback;
    }

    /**
     * Adds 1sdp of padding on every side of the icon for learned-language notifications only; it
     * reads resources from the context field, so context must already be set.
     */
    private void setIconPaddingIfNeeded(ImageView icon, NotificationDTO notification) {
        if (notification != null && notification.getType() == NotificationType.LEARNED_LANGUAGE_CHANGED && icon != null) {
            int padding = Math.round(context.getResources().getDimension(R.dimen._1sdp));
            icon.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Sets the shared context and current notification before delegating, for callers that show a
     * bar outside the queue.
     */
    public Dialog showInfoBar(Context context, NotificationDTO notification) {
        this.context = context;
        this.notification = notification;
        return showInfoBar(notification);
    }

    public Dialog showInfoBar(NotificationDTO notification, Boolean shouldSetContext) {
        // The flag only sets the current notification; the context field is used as it is.
        if (shouldSetContext) {
            this.notification = notification;
        }
        Dialog dialog = showInfoBar(notification);
        LinearLayout rootLayout = dialog.findViewById(R.id.root);
        if (rootLayout != null) {
            // Overrides the root padding: 10sdp top and bottom, 0 right, left unchanged.
            rootLayout.setPadding(rootLayout.getPaddingLeft(), Math.round(context.getResources().getDimension(R.dimen._10sdp)), 0, Math.round(context.getResources().getDimension(R.dimen._10sdp)));
        }
        return dialog;
    }

    /**
     * Builds and shows the dropdown bar. It returns null, showing nothing, when the notification
     * has expired or no context is set. Otherwise it closes anything open, fills the icon, title
     * and message, places the bar at the top below the status bar at 98% of screen width, shows it
     * (after 500 ms on island screens that ask for a delay) and schedules an auto-close ten
     * seconds later. A tap runs okCallback; a swipe or cancel runs closeCallback.
     */
    @SuppressLint("ClickableViewAccessibility")
    public Dialog showInfoBar(NotificationDTO notification) throws IllegalArgumentException {

        if(isNotificationExpired(notification)) {
            return null;
        }

        if(context == null) {
            return null;
        }
        // clear resets isShowing even when a caller has just set it; showInfoBarOnUI sets it again
        // once the bar is shown.
        clear();
        // 98% of the screen width, truncated; for example 1080 px gives 1058.
        final int width = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.98);
        final View infoDialogView = LayoutInflater.from(context).inflate(R.layout.view_info_bar, null);

        infoBarDialog = new Dialog(context,R.style.NotificationDialog);
        infoBarDialog.getWindow().setWindowAnimations(R.style.infoBarAnim);

        final ImageView icon = (ImageView) infoDialogView.findViewById(R.id.icon);
        TextView messageTextView = (TextView) infoDialogView.findViewById(R.id.message);
        TextView title = (TextView) infoDialogView.findViewById(R.id.title);
        TextSwitcher levelCounter = (TextSwitcher) infoDialogView.findViewById(R.id.levelCounter);
        FrameLayout levelCounterContainer = (FrameLayout) infoDialogView.findViewById(R.id.levelCounterContainer);
        final LinearLayout root = (LinearLayout) infoDialogView.findViewById(R.id.root);

        // Notifications-disabled bars swap the background layer for the white variant.
        if( notification != null && notification.getType() != null && notification.getType().equals(NotificationType.NOTIFICATIONS_DISABLED)){
            LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.info_bar_bg);
            layerDrawable.setDrawableByLayerId(R.id.infoBarBackground, context.getResources().getDrawable(R.drawable.white_info_bar_bg));
            root.setBackground(layerDrawable);
        }

        // A swipe on the root hides the content and runs closeCallback; canDismiss returns true,
        // so every completed swipe dismisses.
        root.setOnTouchListener(new SwipeDismissTouchListener(infoBarDialog.getWindow().getDecorView(), null,
                new SwipeDismissTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(Object token) {
                        return true;
                    }

                    @Override
                    public void onDismiss(View view, Object token) {
                        infoDialogView.setVisibility(View.GONE);
                        isShowing = false;
                        closeCallback();
                    }
                }));

        levelCounter.setVisibility(View.GONE);
        levelCounterContainer.setVisibility(View.GONE);


        setIconPaddingIfNeeded(icon, notification);
        // Icon source order: profile URL, then teacher image URL (both loaded asynchronously and
        // cropped to a circle), then a drawable looked up by name, otherwise the icon is hidden.
        // The notification must be non-null from here on.
        if (notification.getProfUrl() != null) {
            loadImage(notification.getProfUrl(), icon);
        } else if (notification.getClassroomTeacherImageUrl() != null) {
            loadImage(notification.getClassroomTeacherImageUrl(), icon);
        } else if (notification.getIcon() != null) {
            icon.setImageResource(UiUtils.getDrawableResName(context, notification.getIcon()));
        } else {
            icon.setVisibility(View.GONE);
        }

        if (notification.getTitle() != null) {
            title.setText(notification.getTitle());
        } else {
            title.setVisibility(View.GONE);
        }

        if (notification.getMessage() != null) {
            messageTextView.setText(Html.fromHtml(notification.getMessage()));
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        // A single-element array lets the anonymous listener change the flag, because captured
        // locals must be effectively final.
        final boolean[] paddingApplied = {true};

        final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =  new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int height = infoDialogView.getHeight();
                if(paddingApplied[0]) {
                    if(context != null) {
                        paddingApplied[0] = false;
                    }
                }
            }
        };

        infoBarDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        infoBarDialog.setCancelable(true);
        WindowManager.LayoutParams wmlp = infoBarDialog.getWindow().getAttributes();

        // Top-centred; FLAG_NOT_TOUCH_MODAL passes touches outside the bar to the activity
        // beneath, and FLAG_NOT_FOCUSABLE leaves input focus with that activity.
        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        wmlp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmlp.flags = wmlp.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The y offset places the bar just below the status bar.
        wmlp.y = getStatusBarHeight(context);
        infoBarDialog.getWindow().setAttributes(wmlp);
        infoBarDialog.setContentView(infoDialogView);

        // buttonClicked is set before okCallback, so the cancel listener fired by closeDialogs
        // does not advance the queue a second time.
        root.setOnClickListener(view -> {
            buttonClicked = true;
            okCallback();
        });

        // Back press, the timer and closeDialogs all come through here; the layout listener is
        // removed before closeCallback runs.
        infoBarDialog.setOnCancelListener(dialog -> {
            infoDialogView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            isShowing = false;
            closeCallback();
        });

        try {
            // On island screens that request delayed dropdowns, a background thread waits 500 ms
            // and then calls showInfoBarOnUI, whose @UiThread annotation moves the show call back
            // to the main thread. Exceptions in this block are swallowed.
            if (context instanceof BaseIslandActivity) {
                if(((BaseIslandActivity)context).isHasToDelayDropdownNotifications()){
                    new Thread(){
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            }catch (InterruptedException e){}
                            showInfoBarOnUI();
                        }
                    }.start();
                }else {
                    showInfoBarOnUI();
                }
            }else {
                showInfoBarOnUI();
            }
        }catch (Exception e){}

            // The width is applied right after the show request; the height keeps the window's
            // current layout value.
            infoBarDialog.getWindow().setLayout(width, wmlp.height);

        if (infoBarTimer != null) {
            infoBarTimer.cancel();
            infoBarTimer.purge();
        }

        // The close task runs on the timer's own thread 10000 ms after it is scheduled, cancelling
        // the bar; the cancel listener then runs closeCallback. The extra cancel callback is
        // called here but not cleared.
        infoBarTimer = new Timer();
        closeTask = new TimerTask() {
            @Override
            public void run() {
                infoBarDialog.cancel();
                isShowing = false;
                if (infoBarCancelCallback != null) {
                    infoBarCancelCallback.onClick(null);
                }
            }
        };
        infoBarTimer.schedule(closeTask, 10000L);
        infoDialogView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        return infoBarDialog;
    }

    /**
     * Shows the most recently built bar, marks it as showing and posts an event that switches off
     * dropdown delaying, so the next bar appears without the 500 ms wait. Nothing happens if no
     * bar has been built.
     */
    @UiThread
    void showInfoBarOnUI() {
        if(infoBarDialog != null) {
            infoBarDialog.show();
            isShowing = true;
            ServiceBus.triggerEvent(new TogglIsDropdownNotificationDelayed(false));
        }
    }


    /**
     * Shows one notification only when nothing is on screen; otherwise the notification is
     * dropped, not queued. A null or Application context is rejected and the type is logged to
     * Crashlytics. isShowing is set before dispatch, and a bar call that returns null resets it.
     */
    @UiThread
    public void showMessageOnce(Context context, NotificationDTO notification, View.OnClickListener cb, View.OnClickListener closeCb) {

        //Application context never should be arrive here. Must be an Activity or subclass at here this method.
        if(context == null || context instanceof Application) {
            FirebaseCrashlytics.getInstance().log("showMessageOnce notification with Application context error: " + notification.getType());
            return;
        }

        this.context = context;
        if (!isShowing) {
            closeDialogs();
            isShowing = true;

            // The type's isDialog flag decides between a popup flow and the dropdown bar.
            if (notification.getType().isDialog()) {
                processNotificationType(notification, cb, closeCb);
            } else {
                try {
                    if (showInfoBar(notification) == null) {
                        isShowing = false;
                    }
                }catch (Exception e){}
            }
        }
    }

    /**
     * Shows a popup at 70% of screen width with an optional icon, HTML title and message, an OK
     * label and an optional cancel label. Callbacks from the caller replace the default flow; when
     * they are null, OK runs okCallback and cancel runs cancelCallback, and both advance the
     * queue. The context field must already be set.
     */
    public AlertDialog showInfoDialog(NotificationDTO notification, View.OnClickListener okCb, View.OnClickListener cancelCb) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = (int) (metrics.widthPixels * 0.7);
        final View infoDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_info, null);
        infoDialog = new AlertDialog.Builder(context).create();
        infoDialog.getWindow().setWindowAnimations(R.style.alertDialogAnim);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView icon = (ImageView) infoDialogView.findViewById(R.id.icon);
        LinearLayout iconContainer = (LinearLayout)infoDialogView.findViewById(R.id.iconContainer);
        TextView title = (TextView) infoDialogView.findViewById(R.id.title);
        TextView messageTextView = (TextView) infoDialogView.findViewById(R.id.detailTextView);
        TextView okText = (TextView) infoDialogView.findViewById(R.id.okText);
        TextView cancelText = (TextView) infoDialogView.findViewById(R.id.cancelText);

        if (notification.getIcon() != null) {
            icon.setImageResource(UiUtils.getDrawableResName(context, notification.getIcon()));
        } else {
            iconContainer.setVisibility(View.GONE);
        }

        if (notification.getTitle() != null) {
            title.setText(Html.fromHtml(notification.getTitle()));
        } else {
            title.setVisibility(View.GONE);
        }

        messageTextView.setText(Html.fromHtml(notification.getMessage()));
        okText.setText(notification.getOkText());

        // When only a cancel callback is given, the cancel label takes the popup button colour.
        if (okCb == null && cancelCb != null) {
            cancelText.setTextColor(context.getResources().getColor(R.color.popupButton));
        }

        if (notification.getCancelText() != null) {
            cancelText.setText(notification.getCancelText());
        } else {
            cancelText.setVisibility(View.GONE);
        }

        okText.setOnClickListener(v -> onClickHandleAndDisableCancelCallback(okCb, okText));

        // A default cancel sets buttonClicked so the cancel listener fired by closeDialogs returns
        // early; a custom cancel closes first and then calls the caller's listener with the label
        // view.
        cancelText.setOnClickListener(v -> {
            if (cancelCb == null) {
                buttonClicked = true;
                cancelCallback();
            } else {
                closeDialogs();
                cancelCb.onClick(cancelText);
            }
        });

        // The outcome of a back press, an outside touch or closeDialogs depends on the callbacks:
        // with only cancelCb the popup just closes and cancelCb is not called; with no cancelCb
        // closeCallback runs; with both, the popup closes and cancelCb gets a null view. The OK
        // path removes this listener before it closes.
        infoDialog.setOnCancelListener(dialog -> {
            if(okCb == null && cancelCb != null) {
                closeDialogs();
            } else if(cancelCb == null) {
                closeCallback();
            } else {
                closeDialogs();
                cancelCb.onClick(null);
            }
        });

        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = infoDialog.getWindow().getAttributes();

        // The content view is set after show(); an exception from any of these calls is swallowed,
        // and the dialog is still returned.
        try {
            infoDialog.show();
            infoDialog.setContentView(infoDialogView);
            infoDialog.getWindow().setLayout(width, wmlp.height);
        }catch (Exception e){}
        return infoDialog;
    }

    /**
     * Sends dialog-type notifications to their flows. Some types open dedicated screens or popups
     * (notification settings, league reward, blocker, shop popups once the shop fragment is ready,
     * pro offer, force update); rate-application and inviter-coin notifications show nothing here;
     * every other type gets showInfoDialog. Only that default branch creates a popup whose close
     * paths run closeDialogs from this helper.
     */
    private void processNotificationType(NotificationDTO notification, View.OnClickListener cb, View.OnClickListener cancelCb) {
        SimplePopupHelper simplePopupHelper = new SimplePopupHelper();

        // Inviter coin notifications show the profile badge on island screens; the switch below
        // then shows nothing else for them.
        if(notification.getType().equals(NotificationType.INVITER_GAINED_COINS)) {
            if (context instanceof BaseIslandActivity) {
                ((BaseIslandActivity) context).setProfileBadgeVisibility(true);
            }
        }

        switch (notification.getType()) {
            case SCHEDULED_PUSH_SETUP:
                NotificationSettingsPopUpManager notificationSettingsPopUpManager = new NotificationSettingsPopUpManager(context);
                notificationSettingsPopUpManager.startNotificationFlow();
                break;

            case LEAGUE_TOP_PLACEMENT:
                simplePopupHelper.showLeagueRewardPopup(context, notification.getMessage());
                // The signed-in user gets the top-10 badge flag only when one is present.
                if(app.getSignedInUser() != null){
                    app.getSignedInUser().setTop10BadgeEarned(true);

                }
                break;

            case OFFBOARDING_ISLAND_ALERT:
                if (context instanceof BaseIslandActivity) {
                    BaseIslandActivity baseIslandActivity = (BaseIslandActivity) context;
                    baseIslandActivity.showBlockerPopup(notification.getTitle(), notification.getMessage());
                }
                break;

            case SHOW_FULLSCREEN_SALE:
                if (context instanceof BaseIslandActivity) {
                    // The shop fragment comes from a promise; the done callback runs once it
                    // resolves, so the popup waits until the shop is ready.
                    DeferredManager shopTracker = new org.jdeferred.impl.DefaultDeferredManager();
                    Promise shopRequest = ((BaseIslandActivity) context).getShopWithGuarantee();
                    shopTracker.when(shopRequest);
                    shopRequest.done((DoneCallback<UxShopFragment>) shopFragment -> {
                        if (shopFragment != null) {
                            shopFragment.handleFullScreenSalesPopup();
                        }
                    });
                }
                break;

            case SHOW_GRACE_PERIOD:
                if (context instanceof BaseIslandActivity) {
                    try {
                        AnalyticsManager_.getInstance_(context).trackEvent(AnalyticsManager.CTAEvent.GRACE_PERIOD.setLabel("Popup"));
                    } catch (Exception ignored) {
                    }
                    DeferredManager shopTracker = new org.jdeferred.impl.DefaultDeferredManager();
                    Promise shopRequest = ((BaseIslandActivity) context).getShopWithGuarantee();
                    shopTracker.when(shopRequest);
                    // After the null check on the resolved fragment, the popup is opened through
                    // the activity's getShopFragment().
                    shopRequest.done((DoneCallback<UxShopFragment>) shopFragment -> {
                        if (shopFragment != null) {
                            ((BaseIslandActivity) context).getShopFragment().handleStartGracePeriodPopup();
                        }
                    });
                }
                break;

            case SHOW_RE_SUBSCRIPTION:
                if (context instanceof BaseIslandActivity) {
                    DeferredManager shopTracker = new org.jdeferred.impl.DefaultDeferredManager();
                    Promise shopRequest = ((BaseIslandActivity) context).getShopWithGuarantee();
                    shopTracker.when(shopRequest);
                    shopRequest.done((DoneCallback<UxShopFragment>) shopFragment -> {
                        if (shopFragment != null) {
                            ((BaseIslandActivity) context).getShopFragment().handleReSubscriptionPopup();
                        }
                    });
                }
                break;

            case ISLAND_EXTRA_OFFER:
                ServiceBus.triggerEvent(new OpenWithProOfferDialogEvent());
                break;

            case UPDATE_VERSION:
                // The guard stays set until the popup's button is pressed, so later update
                // notifications are ignored until then.
                if (!forceUpdatePopupOnScreen) {
                    forceUpdatePopupOnScreen = true;
                    GooglePlayLogoView googlePlayLogoView = GooglePlayLogoView_.build(context);
                    UXDialogManager forceUpdateDialogManager = new UXDialogManager.Builder()
                            .setTitle(context.getResources().getString(R.string.force_update_popup_title))
                            .setMessage(context.getResources().getString(R.string.force_update_popup_message))
                            .setNextButtonText(context.getResources().getString(R.string.force_update_popup_button))
                            .setNextButtonListener(view -> {
                                try {
                                    simplePopupHelper.closeDialogs();
                                    forceUpdatePopupOnScreen = false;
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                                    if (context instanceof Activity) {
                                        ((Activity) context).overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
                                    }
                                } catch (Exception e) {
                                    simplePopupHelper.closeDialogs();
                                    forceUpdatePopupOnScreen = false;
                                    e.printStackTrace();
                                }

                            }).setLowerCustomView(googlePlayLogoView)
                            .build();
                    simplePopupHelper.showUXDialog(context, forceUpdateDialogManager, false);
                }
                break;
            case RATE_APPLICATION:
                break;

            case INVITER_GAINED_COINS:
                break;

            default:
                showInfoDialog(notification, cb, cancelCb);
                break;
        }
}

    /**
     * Schedules showMessage(context, isOnlyPushes) one second later on a new Timer thread, leaving
     * time for the closing animation. The context field is read when the task runs, so after
     * stopNotifications the call logs and returns without polling.
     */
    private void showAnotherMessage() {
        TimerTask waitForAnimationEndTask = new TimerTask() {
            @Override
            public void run() {
                showMessage(context, isOnlyPushes);
            }
        };

        Timer timerToWaitForAnimationEnd = new Timer();
        timerToWaitForAnimationEnd.schedule(waitForAnimationEndTask, 1000);
    }

    /**
     * Shows the given notification directly, bypassing the queue. closeDialogs clears isShowing,
     * so the check below always passes and the new notification replaces anything on screen. cb is
     * passed as the popup's cancel callback with no OK callback, so OK runs the default
     * okCallback, while back or cancel only closes.
     */
    @UiThread
    public void showMessage(Context context, NotificationDTO notification, View.OnClickListener cb) {

        if(context == null || context instanceof Application) {
            FirebaseCrashlytics.getInstance().log("showMessage notification with Application context error: " + notification.getType());
            return;
        }

        this.context = context;
        this.notification = notification;
        closeDialogs();
        if (!isShowing) {
            if (notification.getType().isDialog()) {
                processNotificationType(notification, null, cb);
            } else {
                try {
                    showInfoBar(notification);
                }catch (Exception e){}
            }
        }
    }

    /**
     * Same as the three-argument form, with a no-op cancel callback: the cancel label closes the
     * popup and calls nothing, back closes without advancing the queue, and OK runs the default
     * flow.
     */
    @UiThread
    public void showMessage(Context context, NotificationDTO notification) {

        if(context == null || context instanceof Application) {
            FirebaseCrashlytics.getInstance().log("showMessage notification with Application context error: " + notification.getType());
            return;
        }

        this.context = context;
        this.notification = notification;
        closeDialogs();
        if (!isShowing) {
            if (notification.getType().isDialog()) {
                processNotificationType(notification, null, view -> {});
            } else {
                try {
                    showInfoBar(notification);
                }catch (Exception e) {}
            }
        }
    }

    /**
     * Unlike the other direct overloads, this one does not close what is showing; if something is
     * on screen it appends the notification to the tail, otherwise it shows it with both
     * callbacks.
     */
    @UiThread
    public void showMessage(Context context, NotificationDTO notification, View.OnClickListener cb, View.OnClickListener closeCb) {

        if(context == null || context instanceof Application) {
            FirebaseCrashlytics.getInstance().log("showMessage notification plus callbacks with Application context error: " + notification.getType());
            return;
        }

        this.context = context;
        if (isShowing) {
            notifications.add(notification);
        } else {
            if (notification.getType().isDialog()) {
                processNotificationType(notification, cb, closeCb);
            } else {
                try {
                    showInfoBar(notification);
                }catch (Exception e){}
            }
        }
    }

    /**
     * Drains the queue. With isOnlyPushes true it takes the head only when that entry is a push;
     * otherwise nothing is shown and the queue is left as it is. Example: for a queue of push A
     * then non-push B, a call with true shows A, and the next call with true sees B at the head
     * and shows nothing.
     */
    @UiThread
    public void showMessage(Context context, boolean isOnlyPushes) {

        if(context == null || context instanceof Application) {
            FirebaseCrashlytics.getInstance().log("showMessage with Application context error");
            return;
        }

        this.context = context;
        this.isOnlyPushes = isOnlyPushes;
        if(this.isOnlyPushes){
            if(notifications.size() > 0 && ((LinkedList<NotificationDTO>) notifications).get(0).isPush()){
                notification = notifications.poll();
            }else{
                notification = null;
            }
        }else {
            notification = notifications.poll();
        }
        if (notification != null) {
            // An entry polled while something is showing goes back to the tail, behind entries
            // queued after it.
            if (isShowing) {
                notifications.add(notification);
            } else {
                try {
                    // isShowing is set before dispatch; dialog types return right after
                    // processNotificationType, and an exception prints its stack trace and
                    // returns.
                    isShowing = true;

                    if (notification.getType().isDialog()) {
                        processNotificationType(notification, null, null);
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return;
                }
                try {
                    // A null bar (expired, or no context) resets isShowing so the next call can
                    // show something.
                    if (showInfoBar(notification) == null) {
                        isShowing = false;
                    }
                    // Follow, friend-login and inviter-coin notifications also show the profile
                    // badge on island screens.
                    if (notification.getType().equals(NotificationType.SOMEBODY_FOLLOW_YOU) || notification.getType().equals(NotificationType.NEW_FRIEND_LOGIN)
                            || notification.getType().equals(NotificationType.INVITER_GAINED_COINS) ) {
                        if(context instanceof BaseIslandActivity) {
                            ((BaseIslandActivity)context).setProfileBadgeVisibility(true);
                        }
                    }
                }catch (Exception e){}
            }
        }
    }

    /**
     * Public entry point to closeDialogs, also used by showInfoBar before it builds a new bar.
     */
    public void clear() {
        closeDialogs();
    }

    /**
     * Shows a non-cancelable error popup at 87% of screen width and stores it in infoDialog,
     * replacing any earlier reference. None of the button handlers closes the popup; they only
     * forward to the callback, so closing is left to the callback or to clear(). A null type
     * returns without showing anything.
     */
    public void showUxErrorDialog (Context context, DialogMessage type, ErrorDialogCallback errorCallback) {
        if (type == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = (int) (metrics.widthPixels * 0.87);
        final View errorDialogView = LayoutInflater.from(context).inflate(R.layout.ux_error_dialog, null);
        infoDialog = new AlertDialog.Builder(context).create();
        infoDialog.getWindow().setWindowAnimations(R.style.alertDialogAnim);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView errorTitle = errorDialogView.findViewById(R.id.errorTitle);
        TextView errorMessage = errorDialogView.findViewById(R.id.errorMessage);
        TextView reasonText = errorDialogView.findViewById(R.id.reasonText);
        MaterialRippleLayout retryButton = errorDialogView.findViewById(R.id.retryButton);
        MaterialRippleLayout errorReportButton = errorDialogView.findViewById(R.id.errorReportButton);
        MaterialRippleLayout cancelButton = errorDialogView.findViewById(R.id.cancelButton);


        // The title runs through emoji parsing and then HTML formatting.
        errorTitle.setText(Html.fromHtml(StringUtils.parseEmoji(context.getString(R.string.error)).toString()));
        errorMessage.setText(context.getResources().getString(R.string.baseError));
        // The reason line is shown only for a non-empty message.
        if (type.getMessage() != null && !type.getMessage().isEmpty()) {
            reasonText.setText(type.getMessage());
        } else {
            reasonText.setVisibility(View.GONE);
        }

        retryButton.setOnClickListener(view -> {
            if (errorCallback != null) {
                errorCallback.onRetry();
            }
        });

        errorReportButton.setOnClickListener(view -> {
            if (errorCallback != null) {
                errorCallback.onErrorReport();
            }
        });

        cancelButton.setOnClickListener(view -> {
            if (errorCallback != null) {
                errorCallback.onCancel();
            }
        });


        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = infoDialog.getWindow().getAttributes();
        try {
            // Non-cancelable, so neither back nor an outside touch closes it.
            infoDialog.setCancelable(false);
            infoDialog.show();
            infoDialog.setContentView(errorDialogView);
            infoDialog.getWindow().setLayout(width, wmlp.height);
        }catch (Exception e){}
    }

    /**
     * Closes dialogs and drops the context. The queue is kept, but later bars return null and
     * delayed polls log and return until a show call passes a new context.
     */
    public void stopNotifications() {
        closeDialogs();
        context = null;
    }

    /**
     * Loads the image asynchronously through the shared image loader; on success the icon gets a
     * circular crop of the bitmap, and on failure or cancellation it keeps whatever it already
     * shows.
     */
    private void loadImage(String url, ImageView icon) {

        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                icon.setImageBitmap(UiUtils.getCircularBitmap(loadedImage));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * One method per button of the error popup from showUxErrorDialog: retry, cancel and error
     * report.
     */
    public static interface ErrorDialogCallback {

        void onRetry();
        void onCancel();
        void onErrorReport();

    }
}
