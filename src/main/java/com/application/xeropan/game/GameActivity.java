/*
 * Runs the main learning screen. It loads the current island, the user's classrooms and open
 * assignments in parallel, binds the bottom-bar hud and the island page, and shows intro popups or
 * the next server notification first. Deep-link open keys, passed in as extras, are acted on once
 * the island is bound; most keys are then reset to 0 so they fire once. A classroom join goes from
 * a code lookup, through an optional confirm popup, to the onboarding screen or a direct join
 * request, then a profile and user refresh, and ends in a ClassRoomJoinOrLeaveEvent that reloads
 * the island. Event-bus subscriptions, registered in onCreate and removed in onDestroy, let other
 * screens open the shop, the level chooser, classrooms or a reload.
 */
package com.application.xeropan.game;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.ClassRoomOnboardingActivity_;
import com.application.xeropan.ContactsActivity_;
import com.application.xeropan.ContentActivity;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.ExpressionLearnerActivity_;
import com.application.xeropan.LanguagesActivity_;
import com.application.xeropan.LessonCatalogueActivity_;
import com.application.xeropan.LevelListFragment;
import com.application.xeropan.R;
import com.application.xeropan.SettingsActivity;
import com.application.xeropan.SplashActivity;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.model.AssignmentResponse;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.ClassRoomJoinOrLeaveEvent;
import com.application.xeropan.classroom.model.NameRequest;
import com.application.xeropan.classroom.model.OpenClassroomConversationEvent;
import com.application.xeropan.classroom.model.RefreshMyClassesEvent;
import com.application.xeropan.classroom.model.RefreshUnreadMessagesEvent;
import com.application.xeropan.classroom.model.ReloadIslandEvent;
import com.application.xeropan.classroom.model.ShowClassNotFoundExplanationPopupEvent;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.net.UnseenMessagesWrapper;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.ClearOnBoardingLessonEvent;
import com.application.xeropan.core.event.DailyLessonCloseEvent;
import com.application.xeropan.core.event.IslandChangedEvent;
import com.application.xeropan.core.event.LoggedInAndUpdateIslandEvent;
import com.application.xeropan.core.event.OpenLanguageChooserEvent;
import com.application.xeropan.core.event.OpenLevelChooserEvent;
import com.application.xeropan.core.event.OpenWithProOfferDialogEvent;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.SalesPopupOnScreenEvent;
import com.application.xeropan.core.event.ShowClassroomJoinDialogEvent;
import com.application.xeropan.core.event.ShowMoreAboutPROScreenEvent;
import com.application.xeropan.core.event.ShowShopEvent;
import com.application.xeropan.core.event.StartLessonEvent;
import com.application.xeropan.core.event.UpdateExpressionLearnerButtonBadgeEvent;
import com.application.xeropan.fragments.IntroFragment;
import com.application.xeropan.fragments.IntroFragment_;
import com.application.xeropan.fragments.ProfileFragment;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.game.models.HudVM;
import com.application.xeropan.game.presentation.GameController;
import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.interfaces.OnNameChangedCallback;
import com.application.xeropan.models.ImageSpanDelegate;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.MapDTO;
import com.application.xeropan.models.dto.MapIslandDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OpenIslandDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.shop.helper.SubscriptionTrackingHelper;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.shop.view.OpenWithProOfferDialogFragment;
import com.application.xeropan.shop.view.OpenWithProOfferDialogFragment_;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.InputPopupHelper;
import com.application.xeropan.utils.LanguageChooserUtils;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.StringUtils;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.ux.dropdown.DropDownHelper_;
import com.application.xeropan.ux.hud.BottomBarView;
import com.application.xeropan.views.LevelJumpNoTestPopUpView;
import com.application.xeropan.views.LevelJumpNoTestPopUpView_;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.jdeferred.Deferred;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_island)
public class GameActivity extends BaseIslandActivity {

    /**
     * Written as true in onSaveInstanceState and read in onCreate, where it marks a bundle as
     * coming from a saved instance of this screen.
     */
    public static final String STATE_SAVED = "StateSaved";

    /**
     * Request code for the level-up test; onActivityResult jumps to selectedLevel + 1 when the
     * result is ContentActivity.RESULT_PASSED.
     */
    public static int LEVELUP_MONSTER = 35464;
    /**
     * Request code handed to lessonManager.startLesson when a lesson is opened from a deep link.
     */
    private static final int LESSON_RESOLVE_CODE = 20001;
    /**
     * Milliseconds that bind waits for the notification promise before
     * finishIslandInitializationAtTimeOut binds the island page and clears the launch loading view
     * anyway.
     */
    private static final int TIME_OUT_THRESHOLD = 5000;
    /**
     * Delay passed to showFullScreenLoading, together with an alpha of 0.5, whenever a map or
     * level-chooser transition needs a loader.
     */
    private static final int COMIC_BOOK_SHOW_DELAY = 300;

    @ViewById
    FrameLayout bottomNavBarMask;
    /**
     * Copied from cameraLaunched in onCreate. While true, the next camera or picker result is
     * parked in pendingCameraResultCode instead of going to the profile page; the first such
     * result clears it.
     */
    protected boolean needToRestoreCameraResult;
    /**
     * Set in onPause and cleared at the end of onResume, so onResume can tell a return from the
     * background from the first resume; isVisibleForUser reports its negation.
     */
    boolean isPaused = false;
    @Bean
    protected LessonManager lessonManager;
    @InstanceState
    int selectedLevel = 0;
    @Extra
    public boolean fromSplashScreen;
    /**
     * Passed on to startLesson together with lessonId by the OPEN_LESSON_KEY deep link.
     */
    @Extra
    LessonType lessonType;
    SimplePopupHelper simplePopupHelper;
    @Extra
    int lessonId;
    /**
     * Deep-link key compared with the SplashActivity constants in handleDeeplink; any value above
     * 0 makes openedFromDeepLink true, and most handled keys reset it to 0.
     */
    @Extra
    int openKey;
    /**
     * When set, init posts a ClearOnBoardingLessonEvent as soon as the views exist.
     */
    @Extra
    boolean fromOnBoardingLesson;
    /**
     * Created once by showNameChooser and reused for every later name popup, including the retry
     * after a failed save.
     */
    InputPopupHelper inputPopupHelper;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Full-screen overlay that swallows touches while the screen is disabled; the shortcut deep
     * link skips the shop while it is visible.
     */
    @ViewById
    FrameLayout clickTrap;
    @Extra
    boolean isShowLogin;
    /**
     * This field and timeOutRunnable are set only between startLookingForTimeOut and
     * stopLookingForTimeOut; both are null otherwise, which is how stopLookingForTimeOut knows
     * there is nothing to cancel.
     */
    private Handler timeOutHandler;
    private Runnable timeOutRunnable;
    /**
     * Id of a classroom whose chat is opened once the island is bound;
     * OpenClassroomConversationEvent can also set it later.
     */
    @Extra
    String classRoomIdToOpen;
    /**
     * Last island stored by loadIsland. The level-jump popups and the practice deep link read its
     * stars and id, so it must be loaded before they run.
     */
    private IslandDTO island;
    /**
     * Result code held back until the island page is bound; only RESULT_OK is replayed to the
     * profile page, then the field is reset to null.
     */
    private Integer pendingCameraResultCode = null;
    private InputPopupHelper.PopupCallback nameCallback;
    /**
     * True from the moment the name popup opens until it is cancelled or the save succeeds or
     * fails.
     */
    private boolean nameChoosingInProgress;
    /**
     * Set when a classroom-join deep link is handled, so openedForClassroomJoin stays true after
     * openKey has been reset to 0.
     */
    private boolean isClassroomOpen = false;
    private boolean nameChooserInitiated = false;
    /**
     * Set by exit so that onDestroy kills the process after the activity finishes.
     */
    private boolean isKillProcess = false;
    /**
     * Deferred of a full-screen sale or island extra offer notification. It is held until a
     * SalesPopupOnScreenEvent, or an OpenWithProOfferDialogEvent on a deep-link launch, resolves
     * it; until then bind's post-notification steps wait.
     */
    private Deferred pendingNotificationDeferred;
    /**
     * Set in onCreate for an OPEN_CLASSROOM_JOIN launch and cleared once the join popup is shown;
     * isDialogWillAppearOnIsland exposes it to the island.
     */
    private boolean classroomJoinPopupWillShow = false;
    /**
     * Set at the end of onCreate; the restore check in onCreate only replaces the instance while
     * this is still false.
     */
    private boolean afterOnCreate;

    /**
     * Runs on a background thread. The stored classroom code is used unless codeFromFragment is
     * given, and a null code does nothing. A code matching the nexus_code_regex resource,
     * case-insensitive, switches the classroom service with setRestService(true) before the
     * lookup. A found, joinable class goes to the confirm popup or straight into the join flow;
     * anything else posts the not-found explanation event. A failed lookup closes open dialogs and
     * passes the error to ClassRoomErrorHandler with a retry that repeats the same call.
     */
    @Background
    void handleClassroomJoin(boolean showPopup, String codeFromFragment) {

        String code = app.getSettings().getClassRoomCode();

        if (codeFromFragment != null) {
            code = codeFromFragment;
        }
        if (code != null) {
            Pattern pattern = Pattern.compile(this.getResources().getString(R.string.nexus_code_regex), Pattern.CASE_INSENSITIVE);
            if (pattern.matcher(code).matches()) {
                classRoomWebServerService.setRestService(true);
            }
            final String finalCodeFromFragment = codeFromFragment;
            classRoomWebServerService.getClassByCode(code, new Callback<ClassRoomDTO>() {
                @Override
                public void success(ClassRoomDTO classRoom, Response response) {
                    // canJoinToClass is given whether the session is a dkt member; a null
                    // classroom takes the same not-found route as one that cannot be joined.
                    if (classRoom != null && classRoom.canJoinToClass(sessionManager.isDktMember())) {
                        if (showPopup) {
                            showClassroomJoinPopup(classRoom);
                        } else {
                            startJoinFlow(classRoom);
                        }
                    } else {
                        ServiceBus.triggerEvent(new ShowClassNotFoundExplanationPopupEvent());
                    }

                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    simplePopupHelper.closeDialogs();
                    // The retry lambda reruns the whole lookup, including the regex check, with
                    // the same popup flag and code.
                    ClassRoomErrorHandler.handleError(retrofitError, GameActivity.this,
                            () -> handleClassroomJoin(showPopup, finalCodeFromFragment));
                }
            });
        }


    }

    /**
     * Runs on the UI thread because the lookup callback that reaches it may not. Accepting starts
     * the join flow for this classroom; declining only closes the dialogs.
     */
    @UiThread
    void showClassroomJoinPopup(ClassRoomDTO classRoomDTO) {
        Log.d("CLASSROOM", "show join popup");
        String title = getResources().getString(R.string.deeplink_classroom_invite_popup_join_to_classroom);
        // The teacher's full name fills two placeholders of the message; a missing email becomes
        // an empty string so it is never formatted as null.
        String message = getResources().getString(R.string.deeplink_classroom_invite_popup_message,
                classRoomDTO.getName(),
                classRoomDTO.getTeacher().getFullName(),
                classRoomDTO.getTeacher().getFullName(),
                classRoomDTO.getTeacher().getEmail() != null ? classRoomDTO.getTeacher().getEmail() : "");
        String nextButtonText = getResources().getString(R.string.classroom_join_popup_button_label);
        String cancelButtonText = getResources().getString(R.string.deeplink_classroom_invite_popup_negative_button_label);

        // The builder's preventCancelCallbackInvokeOnDismiss is used, so closing the dialog by
        // other means does not run the closeDialogs cancel callback.
        UXDialogManager dialogManager = new UXDialogManager.Builder()
                .setTitle(title)
                .setMessage(message)
                .setNextButtonText(nextButtonText)
                .setCancelButtonText(cancelButtonText)
                .setNextButtonListener(list -> startJoinFlow(classRoomDTO))
                .setCancelCallback(() -> simplePopupHelper.closeDialogs())
                .preventCancelCallbackInvokeOnDismiss()
                .build();

        simplePopupHelper.showUXDialog(this, dialogManager, true);

        // Cleared after showing, so isDialogWillAppearOnIsland reports false from now on and the
        // island stops waiting for the popup.
        classroomJoinPopupWillShow = false;
    }

    /**
     * Used by the FRIEND_INVITE_KEY deep link; with no stored invitation code it does nothing.
     */
    private void callProfileWithInviterCodeToMakeFriends() {
        if (app.getSettings().getInvitationCode() != null) {
            getProfileForFriendInvitation(app.getSettings().getInvitationCode());
        }
    }

    /**
     * Timer path of bind's done block. It does the island binding, camera replay and loading-view
     * cleanup only while the launch loading view is still visible; handleDeeplink and classroom
     * navigation are left to the done block when the notification promise finally resolves.
     */
    private void finishIslandInitializationAtTimeOut(int currentIsland, IslandDTO islandDTO) {
        if (launchIslandLoadingViewIsVisible()) {
            // Page 0 is the island page; it gets the classrooms held now and whether a
            // notification is still queued.
            if (adapter.getPage(0) instanceof IslandFragment) {
                ((IslandFragment) adapter.getPage(0)).bind(currentIsland, islandDTO, ClassRoomDataHolder.getClassRooms(), notificationHelper.hasNotification());
            }

            // this condition is when we come back from the camera!
            if (pendingCameraResultCode != null && pendingCameraResultCode == RESULT_OK) {
                ((ProfileFragment) adapter.getPage(2)).onActivityResult(747, pendingCameraResultCode, null);
                // Reset before switching tabs, so the parked camera result is replayed only once
                // even if the done block in bind runs later.
                pendingCameraResultCode = null;
                bottomBar.profileClick();
            }

            // Cleared only inside the visibility check, so a view already removed by bind is not
            // touched again.
            clearLaunchIslandLoadingView();
        }

        // Called outside the check, so the timer is released even when bind already removed the
        // loading view.
        stopLookingForTimeOut();
    }

    /**
     * new Handler() binds to the calling thread's looper; bind calls this on the UI thread, so the
     * runnable runs there after 5000 ms.
     */
    private void startLookingForTimeOut(int currentIsland, IslandDTO islandDTO) {
        timeOutHandler = new Handler();
        timeOutRunnable = () -> {
            // Rechecked at fire time, because the activity may be finishing or the pager adapter
            // gone five seconds later.
            if (!isFinishing() && adapter != null) {
                finishIslandInitializationAtTimeOut(currentIsland, islandDTO);
            }
        };
        timeOutHandler.postDelayed(timeOutRunnable, TIME_OUT_THRESHOLD);
    }

    /**
     * Removes the pending runnable and nulls both fields, so a second call, as from bind's done
     * block and then onDestroy, does nothing.
     */
    private void stopLookingForTimeOut() {
        if (timeOutHandler != null && timeOutRunnable != null) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
            timeOutHandler = null;
            timeOutRunnable = null;
        }
    }

    /**
     * Builds the name popup's callback around the given OnNameChangedCallback. A name that fails
     * StringUtils.isNameValid only marks the input wrong and leaves the popup open. A valid one
     * shows the loading state and waits for changeUserName: success stores the user and reports
     * the new name, while failure shows the error with a retry that reopens the input.
     */
    private void initNameCallback(OnNameChangedCallback onNameChangedCallback) {
        nameCallback = new InputPopupHelper.PopupCallback() {
            @Override
            public void cancel() {
                nameChoosingInProgress = false;
            }

            @Override
            public void ok(String name) {
                if (StringUtils.isNameValid(name)) {
                    inputPopupHelper.showLoading();
                    // when() wraps the single promise from changeUserName; done or fail runs once
                    // the rename request's callback settles it.
                    new org.jdeferred.impl.DefaultDeferredManager()
                            .when(changeUserName(StringUtils.getNameRequestFromString(name)))
                            .done((UserDTO userDTO) -> {
                                nameChoosingInProgress = false;

                                // A null user still ends the in-progress state but leaves the
                                // popup open with its loading state.
                                if (userDTO != null) {
                                    app.setUser(userDTO);

                                    // runOnUiThread posts the view work to the main thread,
                                    // whichever thread the deferred settles on.
                                    runOnUiThread(() -> {
                                        onNameChangedCallback.onNameChanged(userDTO.getName());
                                        inputPopupHelper.closeDialogs();
                                        showNameSavedDropdownNotification();
                                    });
                                }
                            })
                            .fail((String errorMessage) -> {
                                nameChoosingInProgress = false;
                                runOnUiThread(() -> {
                                    // The retry resets the input with the same nameCallback, so
                                    // the next OK goes through this same validation and save path.
                                    inputPopupHelper.inputFailed(GameActivity.this, errorMessage, () -> {
                                        inputPopupHelper.resetInput(GameActivity.this,
                                                getResources().getString(R.string.profile_change_name_popup_title),
                                                nameCallback, getResources().getString(R.string.profile_change_name_popup_ok_button_label));
                                    }, true);
                                });
                            });

                } else {
                    inputPopupHelper.wrongInput(GameActivity.this);
                }
            }
        };
    }

    /**
     * Opens the name popup from the profile. The helper is made once, as a plain instance like the
     * login screens' (the bean's queued closeDialogs would close the popup it opens); a saved name
     * goes to the callback.
     */
    public void showNameChooser(OnNameChangedCallback onNameChangedCallback) {
        if (!nameChooserInitiated) {
            inputPopupHelper = new InputPopupHelper();
            nameChooserInitiated = true;
        }
        // Rebuilt on every call, so the result goes to the latest caller's OnNameChangedCallback
        // even though the helper is reused.
        initNameCallback(onNameChangedCallback);
        nameChoosingInProgress = true;
        // The signed-in user's current name is prefilled, so a signed-in user is required here.
        inputPopupHelper.showWordInfoDialog(this, getResources().getString(R.string.profile_change_name_popup_title),
                app.getSignedInUser().getName(), getResources().getString(R.string.profile_change_name_popup_ok_button_label),
                null, nameCallback);
    }

    /**
     * Loads islandId through showIsland with the caller's loading listener, then tells the level
     * list that the test for that island was passed.
     */
    private void jumpToNextIsland(int islandId, IslandFragment.IslandLoadingListener islandLoadingListener) {
        loadingLevel++;
        showIsland(islandId, islandLoadingListener);
        levelListFragment.setUpLevelsAfterMonsterSuccess(islandId);
    }

    /**
     * classroomOpened is set before the start, so the several triggers (bind, showIsland, the
     * conversation event) start the pager once while it stays true. The pager opens at page 2 for
     * the classroom found under classRoomIdToOpen.
     */
    private void navigateToChat() {
        if (!classroomOpened) {
            classroomOpened = true;

            ClassRoomPagerActivity_.intent(this)
                    .classRoom(ClassRoomDataHolder.getClassRoomById(classRoomIdToOpen))
                    .startingPage(2)
                    .openedFromIsland(true)
                    .start();
        }
    }

    /**
     * The server's error is not shown. The failure always carries the fixed name-chooser error
     * string, and only under the deferred.isPending() && !deferred.isRejected() check.
     */
    protected Promise<UserDTO, String, Object> changeUserName(final NameRequest nameRequest) {
        // The rename request settles this deferred from its retrofit callback; callers wait on it
        // through the returned Promise.
        final Deferred<UserDTO, String, Object> deferred = new org.jdeferred.impl.DeferredObject<>();
        webServerService.updateUserName(nameRequest, new Callback<ProfileDTO>() {

            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                // The profile's user is resolved even if null; initNameCallback's done handler
                // then skips the update.
                deferred.resolve(profileDTO.getUser());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                final String message = getResources().getString(R.string.name_chooser_popup_error_message);
                if (deferred.isPending() && !deferred.isRejected()) {
                    deferred.reject(message);
                }
            }
        });

        deferred.promise();

        // The Deferred is itself a Promise, so it is returned directly and callers cannot resolve
        // it through the declared type.
        return deferred;
    }

    /**
     * Runs on a background thread after a successful join, with the Student the join returned. A
     * valid profile stores that Student on the app and refreshes the local user, which completes
     * the join. A failed request shows an error with a retry that repeats the call with the same
     * arguments unless the activity is finishing.
     */
    @Background
    public void getProfile(final Student user, final ClassRoomDTO classRoom) {

        webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
            @Override
            public void failure(RetrofitError e) {
                // The debug text is the cause's toString, or empty when there is no error or
                // cause.
                final String debugMessage = e != null && e.getCause() != null ? e.getCause().toString() : "";
                handleError(
                        new DialogMessage(debugMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                if (!isFinishing()) {
                                    getProfile(user, classRoom);
                                }
                            }
                        })
                );

            }

            @Override
            public void success(final ProfileDTO profileDTO, Response response) {
                if (profileDTO != null && profileDTO.isValid()) {
                    // The stored value is the joined Student, not the fetched profile; the profile
                    // only gates the step through isValid.
                    app.setStudent(user);
                    refreshLocalUser(user, classRoom);
                }
            }
        });

    }

    /**
     * Runs on a background thread; it returns early for a missing classroom, a classroom without a
     * chat room or no signed-in user. The chat service's rest mode follows isNexusMember, then the
     * unseen count is stored through updateIslandItem and announced with a
     * RefreshUnreadMessagesEvent carrying the classroom id and list position.
     */
    @Background
    void getUnreadMessageByClassId(final ClassRoomDTO classRoom, final int pos) {
        if (classRoom == null || classRoom.getChatRoomId() == null || app.getSignedInUser() == null) {
            return;
        }

        classRoomChatService.setRestService(app.getSignedInUser().isNexusMember());
        classRoomChatService.getUnseenMessagesByChatRoomId(classRoom.getChatRoomId(), app.getAccessToken(), new Callback<UnseenMessagesWrapper>() {
            @Override
            public void success(UnseenMessagesWrapper unseenMessagesWrapper, Response response) {
                updateIslandItem(classRoom, pos, unseenMessagesWrapper.getTotal());
                ServiceBus.triggerEvent(new RefreshUnreadMessagesEvent(classRoom.getId(), pos));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // An error dialog is shown only when the error carries an HTTP response; errors
                // without one, such as a network failure, show nothing, and the count stays as it
                // was.
                if (retrofitError != null && retrofitError.getResponse() != null) {
                    String debugMessage = retrofitError.getResponse().getReason();
                    handleError(
                            new DialogMessage(debugMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                                @Override
                                public void onRetry() {
                                    getUnreadMessageByClassId(classRoom, pos);
                                }
                            })
                    );
                }
            }
        });
    }

    /**
     * Runs on a background thread with the invitation code from settings. A valid profile that
     * names an inviter yields a SOMEBODY_FOLLOW_YOU info bar linked to the inviter's user id;
     * other successful responses show nothing.
     */
    @Background
    void getProfileForFriendInvitation(final String invitationCode) {
        webServerService.getProfileForFriendInvitation(ProfileScopes.getForSimpleUser(), invitationCode, new Callback<ProfileDTO>() {
            @Override
            public void failure(RetrofitError e) {

                final String debugMessage = e != null && e.getCause() != null ? e.getCause().toString() : "";
                handleError(
                        new DialogMessage(debugMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                if (!isFinishing()) {
                                    getProfileForFriendInvitation(invitationCode);
                                }
                            }
                        })
                );
            }

            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                if (profileDTO != null && profileDTO.isValid()) {
                    if (profileDTO.getInviterUserName() != null) {
                        String title = getResources().getString(R.string.new_friend_dropdown_notification_title);
                        // The inviter's name is put into the description and then passed through
                        // StringUtils.parseEmoji before the notification text is built.
                        String description = getResources().getString(R.string.new_friend_dropdown_notification_description, profileDTO.getInviterUserName());
                        final NotificationDTO notificationDTO = new NotificationDTO(NotificationType.SOMEBODY_FOLLOW_YOU,
                                "ic_notification_pipe_blue_bg",
                                title,
                                StringUtils.parseEmoji(description).toString());
                        notificationDTO.setRelatedUserId(profileDTO.getInviterUserId());

                        // Posted to the main looper 400 ms later, because the retrofit callback
                        // that reaches this may run on any thread.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            notificationHelper.showInfoBar(GameActivity.this, notificationDTO);
                        }, 400L);
                    }
                }
            }
        });
    }

    @Override
    public int getBottomBarHeight() {
        // Returns 0 until the bottom bar view is injected.
        return bottomBar != null ? bottomBar.getHeight() : 0;
    }

    /**
     * Looks up the map entry named "island_" plus the level id; with levelId 4 that is "island_4".
     * A level with no map entry counts as available, so showNewIslandById jumps straight to it
     * without a popup.
     */
    public boolean nextLevelIsAvailable(MapDTO actualMap, int levelId) {
        MapIslandDTO nextLevel = actualMap.findMapIsland("island_" + levelId);
        return nextLevel != null ? nextLevel.isAvailable() : true;
    }

    public void setSelectedLevel(int selectedLevel) {
        this.selectedLevel = selectedLevel;
    }

    public void setClassRoomIdToOpen(String classRoomIdToOpen) {
        this.classRoomIdToOpen = classRoomIdToOpen;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public void setOpenKey(int openKey) {
        this.openKey = openKey;
    }

    /**
     * Boxed Boolean over classroomJoinPopupWillShow, which onCreate sets and
     * showClassroomJoinPopup clears.
     */
    public Boolean isDialogWillAppearOnIsland() {
        return classroomJoinPopupWillShow;
    }

    public FrameLayout getBottomNavBarMask() {
        return bottomNavBarMask;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Each classroom's list index goes with it as pos, which updateIslandItem uses to update the
     * matching island row.
     */
    void getUnreadMessagesForClasses(final List<ClassRoomDTO> classes) {
        for (int i = 0; i < classes.size(); i++) {
            getUnreadMessageByClassId(classes.get(i), i);
        }
    }

    /**
     * Never rejects. A false flag resolves null and clears the held classrooms; callers pass
     * isClassroomOrNexusMember as that flag. A successful response with a list stores it and posts
     * RefreshMyClassesEvent, and any response or failure resolves the deferred, with null on
     * failure.
     */
    public Promise getClasses(boolean isLoggedIn) {
        final Deferred<List<ClassRoomDTO>, String, Object> deferred = new org.jdeferred.impl.DeferredObject<>();

        if (!isLoggedIn) {
            deferred.resolve((List<ClassRoomDTO>) null);
            ClassRoomDataHolder.clear();
        } else {
            classRoomWebServerService.getClassRooms(app.getSignedInUser().getId(), new Callback<List<ClassRoomDTO>>() {
                @Override
                public void success(List<ClassRoomDTO> classRoomDTOs, retrofit.client.Response response) {
                    if (classRoomDTOs != null) {
                        ClassRoomDataHolder.setClassRooms(classRoomDTOs);
                        ServiceBus.triggerEvent(new RefreshMyClassesEvent(classRoomDTOs));
                    }
                    deferred.resolve(classRoomDTOs);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    deferred.resolve((List<ClassRoomDTO>) null);
                }
            });
        }
        deferred.promise();
        return deferred;

    }

    /**
     * Never rejects, and needs a signed-in user. Users who are neither classroom nor nexus members
     * get null and the held classrooms are cleared. On success the assignment list is stored and
     * the deferred resolves with the classrooms held at that moment, not with the assignments.
     */
    public Promise getAssignments() {

        final Deferred<List<ClassRoomDTO>, String, Object> deferred = new org.jdeferred.impl.DeferredObject<>();

        if (!app.getSignedInUser().isClassroomOrNexusMember()) {
            deferred.resolve((List<ClassRoomDTO>) null);
            ClassRoomDataHolder.clear();
        } else {
            classRoomWebServerService.getOpenAssignments(app.getSignedInUser().getId(), new Callback<AssignmentResponse>() {
                @Override
                public void success(AssignmentResponse assignmentResponse, retrofit.client.Response response) {
                    if (assignmentResponse != null) {
                        ClassRoomDataHolder.setAssignmentList(assignmentResponse.getAssignments());
                        deferred.resolve(ClassRoomDataHolder.getClassRooms());
                    } else {
                        deferred.resolve((List<ClassRoomDTO>) null);
                    }

                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // The error handler's retry calls getAssignments again for its side effect on
                    // the held assignments; this deferred is already resolved with null below.
                    ClassRoomErrorHandler.handleError(retrofitError, GameActivity.this, new ClassroomRetryCallback() {
                        @Override
                        public void onRetryRequest() {
                            getAssignments();
                        }
                    });
                    deferred.resolve((List<ClassRoomDTO>) null);
                }
            });
        }
        deferred.promise();

        return deferred;
    }

    public int getLessonId() {
        return lessonId;
    }

    public LessonType getLessonType() {
        return lessonType;
    }

    public int getOpenKey() {
        return openKey;
    }

    public IslandDTO getIsland() {
        return island;
    }

    /**
     * Page 0 of the pager is the island page; this returns null when the pager or adapter is
     * missing or page 0 holds another fragment.
     */
    public IslandFragment getIslandFragment() {
        return viewPager != null && adapter != null && adapter.getPage(0) instanceof IslandFragment ? (IslandFragment) adapter.getPage(0) : null;
    }

    public boolean isIslandVisible() {
        // True only while the pager's current page is the island page.
        return adapter != null && viewPager != null && adapter.getPage(viewPager.getCurrentItem()) instanceof IslandFragment;
    }

    public boolean isVisibleForUser() {
        return !isPaused;
    }

    /**
     * Records the level being loaded and requests that island for the current locale. On success
     * it saves the streak count as flames, keeps the island in the island field, posts the
     * expression-learner badge info and resolves with the island. A failed request resolves null
     * instead of rejecting, so callers must check the result.
     */
    public Promise loadIsland(int currentIsland) {
        loadingLevel = currentIsland;
        final Deferred<IslandDTO, Object, Object> deferred = new org.jdeferred.impl.DeferredObject<>();

        webServerService.getThematicsByLevel(app.getCurrentLocale(), loadingLevel, new Callback<IslandDTO>() {
            @Override
            public void success(IslandDTO islandDTO, Response response) {
                if (islandDTO.getMyResults() != null) {
                    app.getSettings().setFlames(islandDTO.getMyResults().getCurrentStreakCount());
                }
                // The island comes with the backend's user; the stored one stands in without it.
                if (islandDTO.getUser() == null) {
                    islandDTO.setUser(app.getSignedInUser());
                }
                island = islandDTO;
                ServiceBus.triggerEvent(new UpdateExpressionLearnerButtonBadgeEvent(islandDTO.getBadgeInfo()));
                deferred.resolve(islandDTO);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                deferred.resolve((IslandDTO) null);
            }
        });

        deferred.promise();

        return deferred;
    }

    /**
     * Runs on the UI thread and returns at once while finishing. A null island reloads the current
     * island. Otherwise it stores the last visited island, binds the hud and the tab controller,
     * waits for notifications, then binds the island page, replays a parked camera result, clears
     * the launch loader, runs the deep link and opens pending classroom targets; the timeout
     * covers a notification that holds things up.
     */
    @UiThread
    void bind(final int currentIsland, final IslandDTO islandDTO) {
        if (isFinishing()) {
            return;
        }

        // Calls the base version directly, because this class overrides setupBase to do nothing.
        super.setupBase();

        // The reload goes back through showIsland, whose done block calls bind again only with a
        // non-null island and otherwise shows an error dialog.
        if (islandDTO == null) {
            //let's download the island again
            showIsland(app.getCurrentIsland(), null);
        } else {
            // The island is stored first, so the hud shows it. Points come from the island's user.
            app.setLastVisitedIsland(currentIsland);
            // The flames read here are the ones loadIsland has just saved from the island's streak
            // count.
            HudVM hudVM = new HudVM(app.getSettings().getFlames(), islandDTO, true, app.getCurrentIsland(), islandDTO.getUser().getPoints());
            // The bottom bar calls these on tab taps. The island tab also reloads the island,
            // notifications, classrooms and assignments; my classes and notifications first switch
            // to the profile, then open their screen on top.
            bottomBar.bind(hudVM, new GameController() {
                @Override
                public boolean showIsland() {
                    showIslandFragment();
                    refreshIslandAndFetchNotificationsConcurrent(app.getCurrentIsland());
                    return false;
                }

                public void showLibrary() {
                    showLibraryFragment();
                }

                public void showMap() {
                    showMapFragment();
                }

                public void showMyClasses() {
                    showProfile();
                    showClassRoomScreen();
                }

                public void showProfile() {
                    showProfileFragment();
                }

                public void showProfileAndNotifications() {
                    showProfile();
                    showNotificationsScreen();
                }

                public void showShop() {
                    showShopFragment();
                }
            });

            ServiceBus.triggerEvent(new IslandChangedEvent());

            // The island page is bound only after showNotificationWithPromise resolves; for a sale
            // notification that waits until the sales popup is on screen, which is why the timer
            // below is started.
            new org.jdeferred.impl.DefaultDeferredManager()
                    .when(showNotificationWithPromise())
                    .done((resolve) -> {

                        if (adapter.getPage(0) instanceof IslandFragment) {
                            ((IslandFragment) adapter.getPage(0)).bind(currentIsland, islandDTO, ClassRoomDataHolder.getClassRooms(), notificationHelper.hasNotification());
                        }

                        // this condition is when we come back from the camera!
                        if (pendingCameraResultCode != null && pendingCameraResultCode == RESULT_OK) {
                            ((ProfileFragment) adapter.getPage(2)).onActivityResult(747, pendingCameraResultCode, null);
                            pendingCameraResultCode = null;
                            bottomBar.profileClick();
                        }

                        if (launchIslandLoadingViewIsVisible()) {
                            clearLaunchIslandLoadingView();
                        }

                        stopLookingForTimeOut();

                        // The deep link runs after the page is bound, so its targets such as the
                        // shop, the profile tab and island.getId() for practice are ready.
                        handleDeeplink();

                        // hasOffboardingPopup is set by showNotificationWithDeferred for an
                        // offboarding alert; then classroom navigation stays disabled and no chat
                        // or classroom page is opened over that popup.
                        if (!hasOffboardingPopup) {
                            navigateToClassroomEnabled = true;
                            if (classRoomIdToOpen != null && !classRoomIdToOpen.isEmpty()) {
                                navigateToChat();
                            }

                            // A classroom notification kept in
                            // pendingNavigateToClassroomNotification until now is opened here.
                            if (pendingNavigateToClassroomNotification != null) {
                                navigateToClassroomPage(pendingNavigateToClassroomNotification);
                            }
                        }
                    });

            // Started after the promise chain is set up; the done block stops it when
            // notifications resolve first.
            startLookingForTimeOut(currentIsland, islandDTO);
        }
    }

    /**
     * Compares openKey with the SplashActivity keys; the first match wins. Most branches reset
     * openKey to 0, so the next bind does nothing. FRIEND_INVITE_KEY and OPEN_CLASSROOM_ASSIGNMENT
     * keep their key, so every later bind repeats them. OPEN_LESSON_KEY matches only with a
     * non-zero lessonId; with 0 no branch runs and the key stays.
     */
    @Override
    public void handleDeeplink() {
        Log.d("DEEPLINK", "Open key: " + getOpenKey());
        if (getOpenKey() == SplashActivity.OPEN_SHOP_KEY) {

            setOpenKey(0);
            getBottomBar().shopClick();

        } else if (getOpenKey() == SplashActivity.OPEN_INVITE_KEY) {
            ContactsActivity_.intent(this).start();
            setOpenKey(0);
        } else if (getOpenKey() == SplashActivity.OPEN_LESSON_KEY && getLessonId() != 0) {
            startLesson(getLessonId(), getLessonType());
            setOpenKey(0);
            setLessonId(0);
        } else if (getOpenKey() == SplashActivity.OPEN_PROFILE_KEY) {
            getBottomBar().profileClick();
            setOpenKey(0);
        } else if (getOpenKey() == SplashActivity.OPEN_EXPRESSION_LEARNER_KEY) {
            ExpressionLearnerActivity_.intent(this).start();
            setOpenKey(0);
        } else if (getOpenKey() == SplashActivity.OPEN_FREE_SHOP_ITEMS_KEY) {
            getBottomBar().shopClick();
            setOpenKey(0);
        } else if (getOpenKey() == SplashActivity.OPEN_START_PRACTICE_KEY) {
            // Practice opens for the bound island's id, so island must already be set by
            // loadIsland, as it is when bind calls this.
            ContentActivity_.intent(this)
                    .title(getString(R.string.gameHudItem_PRACTICE))
                    .lessonType(LessonType.EXERCISE)
                    .id(island.getId())
                    .start();
            setOpenKey(0);
            setLessonId(0);
        } else if (getOpenKey() == SplashActivity.FRIEND_INVITE_KEY) {
            callProfileWithInviterCodeToMakeFriends();
        } else if (getOpenKey() == SplashActivity.OPEN_PROFILE_NOTIFICATIONS) {
            getBottomBar().profileClick();
            showNotificationsScreen();
            setOpenKey(0);
        } else if (getOpenKey() == SplashActivity.OPEN_CATALOGUE) {
            getBottomBar().libraryClick();
            LessonCatalogueActivity_.intent(this).start();
            setOpenKey(0);
        } else if (getOpenKey() == SplashActivity.OPEN_INVALID_CARD || getOpenKey() == SplashActivity.OPEN_SUBSCRIPTION_SETTINGS) {
            // The Play Store subscription link is formatted with an empty argument. Any exception
            // while building or starting the intent is caught and logged, so the app stays on the
            // island.
            try {
                Intent playStoreSubscriptionSettingsIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(
                                R.string.open_play_store_and_manage_subscription_link,
                                ""
                        )));
                startActivity(playStoreSubscriptionSettingsIntent);
            } catch (Exception ex) {
                Log.d("ProBannerView-->", "Google Play can not open");
            }

            setOpenKey(0);
        } else if (getOpenKey() == SplashActivity.OPEN_LEAGUE) {
            Log.d("Deeplink", "openLeague");
            getBottomBar().profileClick();
            showLeagueScreen();
            setOpenKey(0);
        } else if (getOpenKey() == SplashActivity.OPEN_CLASSROOM_ASSIGNMENT) {
            // Only opens the classroom screen; the key is left set.
            showClassRoomScreen();
        } else if (getOpenKey() == SplashActivity.OPEN_CLASSROOM_JOIN) {
            Log.d("DEEPLINK", "get classroom by code");
            isClassroomOpen = true;
            // Uses the stored classroom code with the confirm popup; isClassroomOpen keeps
            // openedForClassroomJoin true after the key is reset.
            handleClassroomJoin(true);
            setOpenKey(0);
        } else if (getOpenKey() == SplashActivity.OPEN_SHORTCUT_KEY) { // open shop with shortcut

            if (clickTrap == null || clickTrap.getVisibility() != View.VISIBLE) { // extra click filter
                getBottomBar().shopClick();
                // When the shop exists, the purchase is tracked as a special offer; the tab is
                // still opened without it.
                if (getShop() != null) {
                    getShop().setPurchaseType(SubscriptionTrackingHelper.PurchaseType.SPECIAL_OFFER);
                }
            }

            setOpenKey(0);
        }
    }

    /**
     * Uses the classroom code stored in settings.
     */
    void handleClassroomJoin(boolean showPopup) {
        handleClassroomJoin(showPopup, null);
    }

    /**
     * Runs once the views are injected; an onboarding lesson that led here is cleared from the bus
     * listeners.
     */
    @AfterViews
    protected void init() {
        if (fromOnBoardingLesson) {
            ServiceBus.triggerEvent(new ClearOnBoardingLessonEvent());
        }
    }

    /**
     * Used when the next level is not yet available. Pro users open the next island directly.
     * Users with enough stars get the plain jump popup, others the popup with the pro option.
     * Example: 30 stars needed and 25 held for a non-pro user gives the pro-option popup, with 30
     * in its message.
     */
    private void showPopUp(int newIslandId) {
        int stars = island.getStarsForChangeLevel();
        int currentLevelId = app.getCurrentIsland();
        if (app.getSignedInUser().getState().getPayment().isProStatus()) {
            openIsland(currentLevelId);
        } else if (island.getCurrentStars() >= stars) {
            showLevelJumpPopUp();
        } else {
            showJumpPopUpWithProOption(stars, newIslandId);
        }
    }

    /**
     * True only when the user stands on the island just before newIsland and has the stars the
     * island asks for. Example: newIsland 5, current 4, 31 of 30 stars gives true; current 3 gives
     * false. Math.max keeps newIsland 0 from looking for island -1.
     */
    public boolean shouldShowPopupOnLevelList(int newIsland) {
        int currentLevelId = app.getCurrentIsland();
        int stars = island.getStarsForChangeLevel();
        int lastVisitableIsland = Math.max(0, newIsland - 1);
        if (currentLevelId == lastVisitableIsland && island.getCurrentStars() >= stars) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for an OPEN_CLASSROOM_JOIN launch before the key is handled, and through
     * isClassroomOpen afterwards.
     */
    public boolean openedForClassroomJoin() {

        if (getOpenKey() == SplashActivity.OPEN_CLASSROOM_JOIN) {
            return true;
        } else {
            return isClassroomOpen;
        }

    }

    /**
     * On a normal launch this shows the pro offer dialog. On a deep-link launch no dialog is
     * shown; instead any parked sale deferred is released, so bind's post-notification steps
     * continue.
     */
    @Subscribe
    public void onOpenWithProOfferDialog(OpenWithProOfferDialogEvent openWithProOfferDialogEvent) {
        if (!openedFromDeepLink()) {
            OpenWithProOfferDialogFragment dialogFragment = OpenWithProOfferDialogFragment_.builder().build();
            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
        } else {
            if (pendingNotificationDeferred != null) {
                // The field is taken and nulled first, so a later event cannot resolve it again;
                // resolve runs only while the deferred is still pending.
                Deferred deferred = pendingNotificationDeferred;
                pendingNotificationDeferred = null;
                if (deferred.isPending()) {
                    deferred.resolve(true);
                }
            }
        }
    }

    @Subscribe
    public void onShowClassroomJoinDialogEvent(ShowClassroomJoinDialogEvent showClassroomJoinDialogEvent) {
        // The event's classroom id is used as codeFromFragment, replacing the stored code, and the
        // confirm popup is shown.
        handleClassroomJoin(true, showClassroomJoinDialogEvent.getClassroomId());
    }

    protected Boolean openedFromDeepLink() {
        // Handled keys are reset to 0, so after handling this turns false.
        return openKey > 0;
    }

    /**
     * Releases the deferred parked for a sale notification once its popup is on screen, letting
     * bind bind the island page.
     */
    @Subscribe
    public void onSalesPopupOnScreenEvent(SalesPopupOnScreenEvent salesPopupOnScreenEvent) {
        if (pendingNotificationDeferred != null) {
            Deferred deferred = pendingNotificationDeferred;
            pendingNotificationDeferred = null;
            if (deferred.isPending()) {
                deferred.resolve(true);
            }
        }
    }

    /**
     * Runs on the UI thread; the level list is updated for the new island before the island
     * animation starts.
     */
    @UiThread
    protected void performIslandJump(int newIslandId) {
        refreshLevelListWhenMonsterSuccess(newIslandId);
        showNewIslandWithAnimation(newIslandId);
    }

    /**
     * Waits 300 ms through RunTask.statTask before the jump; openIsland calls this with the
     * current island plus one.
     */
    @UiThread
    protected void performIslandLevelUpWithoutMonster(int newIslandId) {
        RunTask.statTask(300, () -> {
            performIslandJump(newIslandId);
        });
    }

    /**
     * The mask is sized to the bottom bar's height minus the _7sdp dimension; with a 180 px bar
     * and a 14 px dimension that is 166 px. It becomes visible with alpha 0, so it starts
     * invisible to the eye.
     */
    public void prepareBottomNavBarMask() {
        if (bottomNavBarMask != null) {
            bottomNavBarMask.getLayoutParams().height = bottomBar.getHeight() - Math.round(getResources().getDimension(R.dimen._7sdp));
            bottomNavBarMask.setAlpha(0f);
            bottomNavBarMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the UI thread. The count is stored even when the island page is absent; the row is
     * updated only if page 0 is the island and the classroom is still held.
     */
    @UiThread
    void updateIslandItem(ClassRoomDTO classRoom, int pos, int totalUnreadCount) {
        ClassRoomDataHolder.setUnreadMessagesCountForClassroom(classRoom.getId(), totalUnreadCount);
        if (adapter.getPage(0) instanceof IslandFragment && ClassRoomDataHolder.getClassRoomById(classRoom.getId()) != null) {
            ((IslandFragment) adapter.getPage(0)).updateIslandItemByConversationId(ClassRoomDataHolder.getClassRoomById(classRoom.getId()), pos);
        }
    }

    /**
     * Starts four loads together. Results keep the argument order: 0 island, 1 notifications, 2
     * classrooms, 3 assignments. The classrooms are stored and their unread counts fetched. After
     * 400 ms the island page and the hud are rebound if an island came back and the activity is
     * started. The loads resolve even when their requests fail, with null, so a failed island load
     * shows up as a null result here, not in fail.
     */
    public void refreshIslandAndFetchNotificationsConcurrent(int newIslandId) {
        new org.jdeferred.impl.DefaultDeferredManager()
                .when(
                        loadIsland(newIslandId),
                        showNotificationWithPromise(),
                        getClasses(app.getSignedInUser().isClassroomOrNexusMember()),
                        getAssignments()
                )
                .done((r) -> {
                    if (adapter.getPage(0) instanceof IslandFragment) {

                        if (r.get(2) != null && r.get(2).getResult() != null) {
                            ClassRoomDataHolder.setClassRooms((List) r.get(2).getResult());
                            if (r.get(2).getResult() != null) {
                                getUnreadMessagesForClasses(ClassRoomDataHolder.getClassRooms());
                            }
                        }
                        // The started check runs 400 ms later, at the time of binding, not when
                        // the loads finish.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {

                            if (r.get(0).getResult() != null && isStarted()) {
                                ((IslandFragment) adapter.getPage(0)).bind(newIslandId, (IslandDTO) r.get(0).getResult(), ClassRoomDataHolder.getClassRooms(), notificationHelper.hasNotification());
                                if (bottomBar != null) {
                                    // The hud shows the points of the user that came with the island, as bind does.
                                    IslandDTO island = (IslandDTO) r.get(0).getResult();
                                    // Reuses the bar's existing controller, so tab actions stay as
                                    // bind set them, and the bar is made clickable again.
                                    bottomBar.bind(new HudVM(app.getSettings().getFlames(), island, true, app.getCurrentIsland(), island.getUser().getPoints()), bottomBar.getGameController());
                                    bottomBar.setBottomBarClickable(true);
                                }
                            }
                        }, 400);
                    }
                })
                .fail((r) -> {
                    handleError(
                            new DialogMessage(getResources().getString(R.string.refresh_island_and_fetch_notifications_concurrent_failed), DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                                @Override
                                public void onRetry() {
                                    if (!isFinishing()) {
                                        refreshIslandAndFetchNotificationsConcurrent(newIslandId);
                                    }
                                }
                            })
                    );
                });
    }

    /**
     * Runs on the UI thread; the flag makes onDestroy kill the process after finish.
     */
    @UiThread
    public void exit() {
        isKillProcess = true;
        finish();
    }

    /**
     * Disabling shows the trap and makes it focusable and clickable so it catches touches;
     * enabling hides it.
     */
    public void setScreenAndBottomBarEnabled(final boolean isEnabled) {
        if (clickTrap != null) {
            clickTrap.setFocusable(!isEnabled);
            clickTrap.setClickable(!isEnabled);
            clickTrap.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Back-press and bottom-bar clicks are switched together.
     */
    @Override
    public void setBackPressEnabled(boolean backPressEnabled) {
        getBottomBar().setBottomBarClickable(backPressEnabled);
        super.setBackPressEnabled(backPressEnabled);
    }

    /**
     * Runs on the UI thread. The stored invitation and classroom codes are cleared so the join is
     * not attempted again. Users who have not seen the interest chooser and are not dkt members go
     * to the classroom onboarding. The join event is then posted for the island and other
     * listeners.
     */
    @UiThread
    void doOnSuccessFullJoin(Student user, ClassRoomDTO classRoom) {
        app.getSettings().setInvitationCode(null);
        app.getSettings().setClassRoomCode(null);
        simplePopupHelper.closeDialogs();

        if (!app.getSettings().isClassroomInterestChooserShown() && !sessionManager.isDktMember()) {
            startClassRoomOnboarding(user, classRoom, true);
        }

        ServiceBus.triggerEvent(new ClassRoomJoinOrLeaveEvent(true, classRoom, false, !app.getSettings().isClassroomInterestChooserShown(), true, true));
    }

    /**
     * Waits for salesFlowManager.refreshUser before finishing the join; a failure shows an error
     * whose retry repeats the refresh for the same student and classroom.
     */
    final void refreshLocalUser(final Student user, final ClassRoomDTO classRoom) {
        new org.jdeferred.impl.DefaultDeferredManager()
                .when(salesFlowManager.refreshUser())
                .done((org.jdeferred.DoneCallback<ProfileDTO>) profileDTO -> {
                    doOnSuccessFullJoin(user, classRoom);
                })
                .fail((FailCallback<RetrofitError>) e -> {
                    final String debugInfo = e != null && e.getCause() != null ? e.getCause().toString() : "";
                    handleError(
                            new DialogMessage(debugInfo, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                                @Override
                                public void onRetry() {
                                    refreshLocalUser(user, classRoom);
                                }
                            })
                    );
                });
    }

    /**
     * A join or a leave changes the classes the island lists. A class joined without the
     * onboarding, which opens it itself, is opened when the event asks for it.
     */
    @Subscribe
    public void onClassRoomJoinOrLeaveEvent(ClassRoomJoinOrLeaveEvent event) {
        // Reloads for joins and leaves alike, before any classroom is opened.
        refreshIslandAndFetchNotificationsConcurrent(app.getCurrentIsland());
        if (event.isJoined() && event.isShowClassroom() && !event.isInterestChooserNeeded() && event.getClassRoom() != null) {
            ClassRoomPagerActivity_.intent(this).classRoom(event.getClassRoom()).openedFromIsland(true).start();
        }
    }

    @Subscribe
    public void onReloadIslandEvent(ReloadIslandEvent reloadIslandEvent) {
        // Reloads the island, notifications, classrooms and assignments for the current island.
        refreshIslandAndFetchNotificationsConcurrent(app.getCurrentIsland());
    }

    @Override
    public void showNotification(NotificationDTO notificationDTO, View.OnClickListener onClickListener, View.OnClickListener onCloseButtonListener) {
        // Passed to showMessageOnce with both listeners.
        notificationHelper.showMessageOnce(this, notificationDTO, onClickListener, onCloseButtonListener);
    }

    /**
     * While the level chooser is open it is hidden first, then the island is shown with the
     * animation if the pager still exists; otherwise the island is loaded directly without a
     * loading listener.
     */
    public void showIsland(int islandId) {
        if (levelChooserIsVisible) {
            hideLevelChooser(() -> {
                if (viewPager != null) {
                    showNewIslandWithAnimation(islandId);
                }
            });
            return;
        }
        showIsland(islandId, null);
    }

    /**
     * Runs on the UI thread and creates the popup helper if onCreate did not. It tracks the CTA
     * event, ignoring tracking errors, sets the shop's purchase type to UNLOCK_ISLAND and asks the
     * shop for the CTA title, which fills the lower view whenever it arrives. getShop() must be
     * non-null here. The main button fetches the test for newIslandId and closes the dialog.
     */
    @UiThread
    public void showJumpPopUpWithProOption(final int neededStarsForProJump, final int newIslandId) {
        if (simplePopupHelper == null) {
            simplePopupHelper = new SimplePopupHelper();
        }

        try {
            ((AnalyticsManager_) AnalyticsManager_.getInstance_(this)).trackEvent(AnalyticsManager.CTAEvent.PRO_LEVEL_UP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final LevelJumpNoTestPopUpView lowerView = LevelJumpNoTestPopUpView_.build(this);

        getShop().getBaseSubscriptionComponent().setPurchaseType(SubscriptionTrackingHelper.PurchaseType.UNLOCK_ISLAND);
        getShop().getTitleForPopupCTA(new UxShopFragment.CtaTitleCallback() {
            @Override
            public void ctaTitleReady(BillingVM billingVM, String title, boolean showSavingLabel) {
                if (lowerView != null) {
                    lowerView.setCtaTitle(billingVM, title);
                }

            }

            @Override
            public void onFail(String error, boolean showSavingLabel) {
                if (lowerView != null) {
                    lowerView.setCtaTitle(null, error);
                }
            }
        });

        UXDialogManager dialogManager = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.Level_Jump_Not_Enough_Stars_Dialog_Title))
                .setTitleBottomPadding(Math.round(getResources().getDimension(R.dimen.Can_not_find_language_popUp_titleBottomPadding)))
                .setMessage(getResources().getString(R.string.Level_Jump_Without_Test_Dialog_Message, String.valueOf(neededStarsForProJump)))
                .setNextButtonText(getResources().getString(R.string.Level_Jump_Without_Test_Dialog_Next_Button))
                .setNextButtonTopMargin(Math.round(getResources().getDimension(R.dimen.Can_not_find_language_popUp_nextButtonTopMargin)))

                .setImageSpanDelegate(new ImageSpanDelegate(
                        getResources().getString(R.string.Level_Jump_Not_Enough_Stars_Dialog_Flag_Key),
                        R.drawable.star_small,
                        R.dimen.level_jump_popup_span_icon_size,
                        R.dimen.level_jump_popup_span_icon_bottom_padding))
                .setNextButtonListener(list -> {
                    levelListFragment.fetchMonster(newIslandId);
                    simplePopupHelper.closeDialogs();
                })
                .setLowerCustomView(lowerView)
                .showCloseButton()
                .build();

        simplePopupHelper.showUXDialog(this, dialogManager, false);
    }

    /**
     * Runs on the UI thread. The message shows the stars the current island asks for. The button
     * opens the next island from the current one; when the level chooser is showing off the
     * island, a loader is shown and the chooser is hidden first.
     */
    @UiThread
    public void showLevelJumpPopUp() {
        if (simplePopupHelper == null) {
            simplePopupHelper = new SimplePopupHelper();
        }

        final int neededStars = island.getStarsForChangeLevel();
        final int currentLevelId = app.getCurrentIsland();
        UXDialogManager dialogManager = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.Level_Jump_Dialog_Title))
                .setTitleBottomPadding(Math.round(getResources().getDimension(R.dimen.level_jump_popup_title_bottom_padding)))
                .setMessage(getResources().getString(R.string.Level_Jump_Dialog_Message, String.valueOf(neededStars)))
                .setMessageBottomPadding(Math.round(getResources().getDimension(R.dimen.level_jump_popup_message_bottom_padding)))
                .setNextButtonText(getResources().getString(R.string.Level_Jump_Dialog_Next_Button))
                .setImageSpanDelegate(new ImageSpanDelegate(
                        getResources().getString(R.string.Level_Jump_Dialog_Flag_Key),
                        R.drawable.star_small,
                        R.dimen.level_jump_popup_span_icon_size,
                        R.dimen.level_jump_popup_span_icon_bottom_padding))
                .setNextButtonListener(list -> {
                    if (!isIsland() && levelChooserIsVisible) {
                        showFullScreenLoading(COMIC_BOOK_SHOW_DELAY, 0.5f);
                        hideLevelChooser(() -> {
                            if (viewPager != null) {
                                openIsland(currentLevelId);
                            }
                        });
                    } else {
                        openIsland(currentLevelId);
                    }
                })
                .showCloseButton()
                .build();

        simplePopupHelper.showUXDialog(this, dialogManager, false);
    }

    /**
     * Runs on the UI thread and creates the popup helper when needed. The main button calls
     * openIsland with newIslandId; the stay button has no listener of its own.
     */
    @UiThread
    public void showNotEnoughStarsForJumpPopUp(final int neededStars, final int newIslandId) {
        if (simplePopupHelper == null) {
            simplePopupHelper = new SimplePopupHelper();
        }

        UXDialogManager dialogManager = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.Level_Jump_Not_Enough_Stars_Dialog_Title))
                .setTitleBottomPadding(Math.round(getResources().getDimension(R.dimen.level_jump_popup_title_bottom_padding)))
                .setMessage(getResources().getString(R.string.Level_Jump_Not_Enough_Stars_Dialog_Message, String.valueOf(neededStars)))
                .setMessageBottomPadding(Math.round(getResources().getDimension(R.dimen.level_jump_popup_message_bottom_padding)))
                .setNextButtonText(getResources().getString(R.string.Level_Jump_Not_Enough_Stars_Dialog_Next_Button))
                .setCancelButtonText(getResources().getString(R.string.Level_Jump_Not_Enough_Stars_Dialog_Stay))
                .setCancelButtonTopMargin(Math.round(getResources().getDimension(R.dimen.level_jump_popup_cancel_button_top_margin)))
                .setBottomMargin(Math.round(getResources().getDimension(R.dimen.level_jump_popup_bottom_padding)))
                .setImageSpanDelegate(new ImageSpanDelegate(
                        getResources().getString(R.string.Level_Jump_Not_Enough_Stars_Dialog_Flag_Key),
                        R.drawable.star_small,
                        R.dimen.level_jump_popup_span_icon_size,
                        R.dimen.level_jump_popup_span_icon_bottom_padding))
                .setNextButtonListener(list -> openIsland(newIslandId))
                .showCloseButton()
                .build();

        simplePopupHelper.showUXDialog(this, dialogManager, false);
    }

    /**
     * Runs on a background thread. The island id is posted in an OpenIslandDTO. Only a true
     * response closes the dialogs and levels up, and the target is always the current island plus
     * one, whatever id was posted: current 3 jumps to 4. A false or null response leaves the
     * dialog open. A failure closes it and shows an error whose retry repeats the request unless
     * finishing.
     */
    @Background
    protected void openIsland(final int oldIslandId) {
        OpenIslandDTO openIslandDTO = new OpenIslandDTO(oldIslandId);

        webServerService.openIsland(openIslandDTO, new Callback<Boolean>() {
            @Override
            public void success(Boolean aBoolean, Response response) {
                if (aBoolean != null && aBoolean.equals(true)) {
                    simplePopupHelper.closeDialogs();
                    performIslandLevelUpWithoutMonster(app.getCurrentIsland() + 1);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                GameActivity.this.simplePopupHelper.closeDialogs();
                final String debugInfo = retrofitError != null && retrofitError.getCause() != null ? retrofitError.getCause().toString() : "";
                handleError(
                        new DialogMessage(debugInfo, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                if (!isFinishing()) {
                                    openIsland(oldIslandId);
                                }
                            }
                        })
                );
            }
        });
    }

    /**
     * When the learned language has an island with this id, this waits for the level list's map,
     * showing the loader only if the map is not yet loaded. An available level notifies the
     * listener and loads the island; otherwise the jump popups decide. A map failure reports the
     * listener's error and shows a retry. With no such island the level chooser opens instead.
     */
    public void showNewIslandById(int newIslandId, IslandFragment.IslandLoadingListener islandLoadingListener) {
        final String languageCode = app.getLearnedLanguageCode();
        if (LanguageChooserUtils.hasNextIsland(languageCode, newIslandId)) {
            final LevelListFragment fragment = levelListFragment;
            if (!fragment.mapInitialized()) {
                showFullScreenLoading(COMIC_BOOK_SHOW_DELAY, .5f);
            }
            new org.jdeferred.impl.DefaultDeferredManager()
                    .when(fragment.getMap())
                    .done((org.jdeferred.DoneCallback<MapDTO>) mapDTO -> {
                        hideFullScreenLoading(null, true);
                        if (nextLevelIsAvailable(mapDTO, newIslandId)) {
                            if (islandLoadingListener != null) {
                                islandLoadingListener.onReadyToLoadIsland(newIslandId);
                            }
                            mapDTO.findMapIsland("island_" + newIslandId);
                            jumpToNextIsland(newIslandId, islandLoadingListener);
                        } else {
                            showPopUp(newIslandId);
                        }
                    }).fail((FailCallback<RetrofitError>) e -> {
                if (islandLoadingListener != null) {
                    islandLoadingListener.onError();
                }
                // The loader is hidden on both paths, since it may have been shown above.
                hideFullScreenLoading(null, true);
                final String debugInfo = e != null && e.getCause() != null ? e.getCause().toString() : "";
                handleError(
                        new DialogMessage(debugInfo, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                if (!isFinishing()) {
                                    showNewIslandById(newIslandId, islandLoadingListener);
                                }
                            }
                        })
                );
            });
        } else {
            getBottomBar().levelChooserClick();
        }
    }


    /**
     * Does nothing without the island page. It enables the continue-with-last-lesson logic, hides
     * the loader and, when the pager shows page 2, switches back to the island tab. A different
     * island is then loaded, with the listener driving the island page's loading animation and
     * error state.
     */
    public void showNewIslandWithAnimation(int newIslandId) {
        if (getIslandFragment() != null) {

            IslandFragment islandFragment = (IslandFragment) adapter.getPage(0);

            if (adapter.getPage(selectedPagePosition) != null && adapter.getPage(0) instanceof IslandFragment) {
                ((IslandFragment) adapter.getPage(0)).setHasToEnableContinueWithLastLearnedLessonLogic(true);
            }

            hideFullScreenLoading(null, false);

            // switch to the island tab programmatically
            if (viewPager.getCurrentItem() == 2) {
                showIslandFragment();
                bottomBar.resetFromProfileToLearning();
            }
            // Choosing the island already shown stops here, after the tab switch.
            if (newIslandId == islandFragment.getCurrentIslandId()) return;

            showNewIslandById(newIslandId, new IslandFragment.IslandLoadingListener() {
                @Override
                public void onReadyToLoadIsland(int newIslandId) {
                    if (islandFragment != null) {
                        islandFragment.startNextLevelLoadingAnim(newIslandId);
                    }
                }

                @Override
                public void onError() {
                    if (islandFragment != null) {
                        islandFragment.handleIslandLoadingError();
                    }
                }
            });
        }
    }


    @Subscribe
    public void onLoggedInAndUpdateIslandEvent(LoggedInAndUpdateIslandEvent event) {
    }


    @Override
    public void setupBase() {
        // override to nothing
    }

    @Subscribe
    public void startLessonEvent(StartLessonEvent event) {
    }

    public void showLogin() {
    }

    /**
     * Tracks the CTA event, ignoring tracking errors, then opens the language list;
     * overridePendingTransition right after the start gives that start its slide animation.
     */
    @Subscribe
    public void onOpenLanguageChooserEvent(OpenLanguageChooserEvent openLanguageChooserEvent) {
        try {
            ((AnalyticsManager_) AnalyticsManager_.getInstance_(this)).trackEvent(AnalyticsManager.CTAEvent.LEARN_OTHER_LANGUAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LanguagesActivity_.intent(this).start();
        overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
    }

    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent proSubscriptionEvent) {
        // Only a switch to pro refetches the islands, so the level list shows what pro unlocks.
        if (proSubscriptionEvent.isUserPro()) {
            levelListFragment.fetchIslands(null);
        }
    }

    @Subscribe
    public void onShowShopEvent(ShowShopEvent showShop) {
        // Dialogs are closed first, and the shop is given its best-deal purchase command before
        // the tab opens; the tab opens even without a shop fragment.
        simplePopupHelper.closeDialogs();

        if (getShop() != null) {
            getShop().provideStartBestDealPurchaseCommand();
        }

        showShop();
    }

    @Subscribe
    public void onShowMoreAboutPROScreen(ShowMoreAboutPROScreenEvent showMoreAboutPROScreenEvent) {
        // Unlike the shop event, the tab only opens when the shop fragment exists.
        simplePopupHelper.closeDialogs();

        if (getShop() != null) {
            getShop().prepareScreen();
            showShop();
        }
    }

    @Subscribe
    public void onOpenLevelChooserEvent(OpenLevelChooserEvent openLevelChooserEvent) {
        // Tracking happens only for requests from the profile, and tracking errors are ignored;
        // the chooser opens in every case.
        if (openLevelChooserEvent != null && openLevelChooserEvent.isFromProfile()) {
            try {
                ((AnalyticsManager_) AnalyticsManager_.getInstance_(this)).trackEvent(AnalyticsManager.CTAEvent.SWITCH_LEVEL);
            } catch (Exception e) {
            }
        }
        getBottomBar().levelChooserClick();
    }

    @Subscribe
    public void showCantJoinClassExplanation(ShowClassNotFoundExplanationPopupEvent showClassNotFoundExplanationPopupEvent) {
        // Shown only while the activity is started. The title and message are chosen by
        // isDktMember, and OK only closes the dialog.
        if (showClassNotFoundExplanationPopupEvent != null && started) {
            final String title = sessionManager.isDktMember() ?
                    getResources().getString(R.string.classroom_join_popup_error_explanation_title_for_dkt_user) :
                    getResources().getString(R.string.classroom_join_popup_error_explanation_title_for_b2c_user);

            final String message = sessionManager.isDktMember() ?
                    getResources().getString(R.string.classroom_join_popup_error_explanation_message_for_dkt_user) :
                    getResources().getString(R.string.classroom_join_popup_error_explanation_message_for_b2c_user);

            UXDialogManager dialogManager = new UXDialogManager.Builder()
                    .setTitle(title)
                    .setMessage(message)
                    .setNextButtonText(getResources().getString(R.string.ok))
                    .setNextButtonListener(list -> {
                        if (simplePopupHelper != null) {
                            simplePopupHelper.closeDialogs();
                        }
                    }).build();

            simplePopupHelper.showUXDialog(this, dialogManager, true);
        }
    }

    /**
     * Faculty classrooms for dkt members, and users registered with a provider, join directly.
     * Everyone else has the classroom kept in ClassRoomDataHolder; once the interest chooser has
     * been shown they also join directly, otherwise dialogs are closed and the onboarding opens
     * with no student.
     */
    public void startJoinFlow(final ClassRoomDTO classRoom) {
        if (classRoom.isFaculty() && sessionManager.isDktMember()) {
            startJoinRequest(classRoom);
        } else if (app.getSignedInUser() != null && app.getSignedInUser().isRegisteredWithProvider()) {
            startJoinRequest(classRoom);
        } else {
            ClassRoomDataHolder.setClassroomToJoin(classRoom);

            if (app.getSettings().isClassroomInterestChooserShown()) {
                startJoinRequest(classRoom);
            } else {
                simplePopupHelper.closeDialogs();
                startClassRoomOnboarding(null, ClassRoomDataHolder.getClassroomToJoin(), true);
            }
        }
    }

    /**
     * Whether the onboarding asks for a name and login comes from the signed-in user's classroom
     * info; resetStack is passed as showClassroomImmediately.
     */
    private void startClassRoomOnboarding(Student student, ClassRoomDTO classroomToJoin, Boolean resetStack) {
        ClassRoomOnboardingActivity_.intent(GameActivity.this)
                .classRoom(classroomToJoin)
                .student(student)
                .showClassroomImmediately(resetStack)
                .isNameChooserAndLoginNeeded(app.getSignedInUser().getClassroomInfo().isNeedToShowChangeNameScreen())
                .start();
    }

    /**
     * Runs on a background thread and needs a signed-in user. A Student is built from the stored
     * invitation token and the user's name, token, image, email, pro status (1 or 0), id, points,
     * the current time as text, an empty list and the provider value or null. dkt info is attached
     * for dkt members. The join uses the classroom's code. The token is cleared on success and
     * failure alike; success then loads the profile, and failure closes dialogs and passes the
     * teacher's name to the error handler with a retry.
     */
    @Background
    void startJoinRequest(final ClassRoomDTO classRoom) {
        final Student student = new Student(
                app.getSettings().getInvitationToken(),
                app.getSignedInUser().getName(),
                app.getAccessToken(),
                app.getSignedInUser().getProfileImageUrl(),
                app.getSignedInUser().getEmail(),
                app.getSignedInUser().getState().getPayment().isProStatus() ? 1 : 0,
                app.getSignedInUser().getId(),
                app.getSignedInUser().getLevel().getPoints(),
                Calendar.getInstance().getTime().toString(),
                new ArrayList<>(),
                app.getSignedInUser().getProvider() != null ? app.getSignedInUser().getProvider().getValue() : null
        );

        if (app.getSignedInUser() != null && app.getSignedInUser().isDktMember() && app.getSignedInUser().getDktInfo() != null) {
            student.setDktInfo(app.getSignedInUser().getDktInfo());
        }

        classRoomWebServerService.joinToClassWithInvitationToken(classRoom.getCode(), student,
                new Callback<Student>() {
                    @Override
                    public void success(Student user, Response response) {
                        app.getSettings().setInvitationToken(null);
                        getProfile(user, classRoom);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        simplePopupHelper.closeDialogs();
                        app.getSettings().setInvitationToken(null);
                        ClassRoomErrorHandler.handleError(retrofitError, classRoom.getTeacher().getFullName(), GameActivity.this,
                                () -> startJoinRequest(classRoom));
                    }
                }
        );
    }

    /**
     * Fetches the lesson through lessonManager. A valid lesson is started with
     * LESSON_RESOLVE_CODE, and the lock and start callbacks only log. A failed request, or an
     * invalid lesson with its own error message (empty when missing), shows an error whose retry
     * reloads the lesson unless finishing.
     */
    public void startLesson(final int lessonId, final LessonType lessonType) {
        lessonManager.getLesson(lessonId, new Callback<LessonDTO>() {
            @Override
            public void failure(RetrofitError e) {
                final String debugInfo = e != null && e.getCause() != null ? e.getCause().toString() : "";
                handleError(
                        new DialogMessage(debugInfo, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                if (!isFinishing()) {
                                    startLesson(lessonId, lessonType);
                                }
                            }
                        })
                );
            }

            @Override
            public void success(LessonDTO lesson, Response response) {
                if (lesson.isValid()) {
                    lessonManager.startLesson(GameActivity.this, lesson, LESSON_RESOLVE_CODE, new LessonManager.LessonCallback() {
                        @Override
                        public void onLessonLocked() {
                            Log.d(getClass().getCanonicalName(), "onLessonLocked: ");
                        }

                        @Override
                        public void onLessonStarted() {
                            Log.d(getClass().getCanonicalName(), "onLessonStarted: ");
                        }
                    });
                } else {
                    final String errorMessage = lesson.getErrorMessage() != null ? lesson.getErrorMessage() : "";

                    handleError(
                            new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                                @Override
                                public void onRetry() {
                                    if (!isFinishing()) {
                                        startLesson(lessonId, lessonType);
                                    }
                                }
                            })
                    );
                }
            }
        });
    }


    /**
     * Order matters: request 6451 goes to the blocker fragment first, and to the profile only when
     * no blocker exists and page 2 is showing. Requests 745, 69 and 747 go to the profile or are
     * parked, and end handling. All other results may trigger the level jump, the daily lesson
     * event and the classroom onboarding, and each reaches the login recommendation fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 6451 && getBlockerFragment() != null) {
            getBlockerFragment().onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The partner's sign-in of the profile's notifications goes back to the profile.
        if (requestCode == 6451 && viewPager.getCurrentItem() == 2 && adapter.getPage(2) instanceof ProfileFragment) {
            adapter.getPage(2).onActivityResult(requestCode, resultCode, data);
            return;
        }

        // image picking and camera results are kept until the island is bound
        if (requestCode == 745 || requestCode == 69 || requestCode == 747) {
            // Example: after a camera launch restores the activity, needToRestoreCameraResult is
            // true, so a RESULT_OK is parked and bind later replays it to the profile as request
            // 747 and opens the profile tab.
            if (needToRestoreCameraResult) {
                pendingCameraResultCode = resultCode;
                needToRestoreCameraResult = false;
            } else if (adapter.getPage(2) instanceof ProfileFragment) {
                adapter.getPage(2).onActivityResult(requestCode, resultCode, data);
            }
            return;
        }

        // isPaused is cleared so the coming onResume does not also refresh the island while the
        // jump runs.
        if (requestCode == LEVELUP_MONSTER && resultCode == ContentActivity.RESULT_PASSED) {
            isPaused = false;
            if (levelChooserIsVisible) {
                hideLevelChooser(new SimpleSuccessCallback() {
                    @Override
                    public void success() {
                        performIslandJump(selectedLevel + 1);
                    }
                });
            } else {
                performIslandJump(selectedLevel + 1);
            }
        }

        if (requestCode == 12341) {
            // Posted on the default EventBus with the result and request codes.
            org.greenrobot.eventbus.EventBus.getDefault().post(new DailyLessonCloseEvent(resultCode, requestCode));
        }

        if (getIslandFragment() != null) {
            IslandFragment islandFragment = (IslandFragment) adapter.getPage(0);
            if (islandFragment.getLoginRecommendationFragment() != null) {
                islandFragment.getLoginRecommendationFragment().onActivityResult(requestCode, resultCode, data);
            }
        }

        if (requestCode == SettingsActivity.CLASSROOM_JOIN_RESULT_CODE) {
            // Only an OK result, for a user who has not seen the interest chooser and is not a dkt
            // member, opens the onboarding with the stored student and classroom, with
            // showClassroomImmediately false.
            if (resultCode == RESULT_OK && !app.getSettings().isClassroomInterestChooserShown() && !sessionManager.isDktMember()) {
                startClassRoomOnboarding(app.getStudent(), ClassRoomDataHolder.getClassroomToJoin(), false);
            }
        }
    }

    /**
     * Ignored while back is disabled or the level chooser is animating. Off the island page, back
     * closes the level chooser, or returns to the learning tab and closes the dropdown. On the
     * island page it asks to leave the app.
     */
    @Override
    public void onBackPressed() {
        if (backPressEnabled && !levelChooserAnimInProgress) {
            if (!isIsland()) {
                if (levelChooserIsVisible) {
                    hideLevelChooser(null);
                } else {
                    bottomBar.learningClick();
                    DropDownHelper_.getInstance_(this).closePopup();
                }
            } else {
                String caption = getResources().getString(R.string.App_ExitPopup_Description);
                String ok = getResources().getString(R.string.App_ExitPopup_Cta_Ok);
                String cancel = getResources().getString(R.string.App_ExitPopup_Cta_Cancel);
                simplePopupHelper.showWordInfoDialog(this,
                        null,
                        caption,
                        ok,
                        cancel,
                        0,
                        view -> {
                            // exit finishes the activity and marks the process to be killed in
                            // onDestroy; System.exit then ends it at once.
                            exit();
                            System.exit(0);
                        },
                        null,
                        true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Registration comes before super.onCreate, so the bus subscriptions are active while the base
     * class sets up. An instance restored from its own saved state, not yet through onCreate and
     * not returning from the camera, is replaced by a freshly started GameActivity_ with the same
     * extras, and this one finishes. A camera return keeps this instance and arranges to park the
     * camera result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ServiceBus.register(this);

        super.onCreate(savedInstanceState);

        // a restored instance is replaced by a freshly started one
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_SAVED, false) && !afterOnCreate && !cameraLaunched) {
            GameActivity_.intent(this)
                    .openKey(openKey)
                    .fromSplashScreen(fromSplashScreen)
                    .lessonId(lessonId)
                    .notificationIdFromPush(notificationIdFromPush)
                    .pushNotificationId(pushNotificationId)
                    .lessonType(lessonType)
                    .notchSize(notchSize)
                    .start();
            finish();
        } else {
            simplePopupHelper = new SimplePopupHelper();
            app.getSettings().setDailyTaskIsShowedWhenAppOpened(false);
            needToRestoreCameraResult = cameraLaunched;
        }

        // Checked on both paths, so the island knows a join popup is coming before the key is
        // handled.
        if (getOpenKey() == SplashActivity.OPEN_CLASSROOM_JOIN) {
            classroomJoinPopupWillShow = true;
        }

        afterOnCreate = true;
    }

    @Override
    protected void onDestroy() {
        // Killing its own process ends it here, so the receiver and bus cleanup below run only on
        // a normal destroy.
        super.onDestroy();
        if (isKillProcess) {
            isKillProcess = false;
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        stopLookingForTimeOut();

        ServiceBus.unregister(this);
    }

    /**
     * The id is always stored; the chat opens now only when classroom navigation is enabled,
     * otherwise bind's done block or showIsland opens it later.
     */
    @Subscribe
    public void onOpenClassroomConversationEvent(OpenClassroomConversationEvent openClassroomConversationEvent) {
        classRoomIdToOpen = openClassroomConversationEvent.getClassRoomId();
        if (navigateToClassroomEnabled) {
            navigateToChat();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("ONRESTART", "run");
    }

    /**
     * After a return from the background while the island page (page 0) shows, the island,
     * notifications and classrooms are reloaded. The first resume after creation has isPaused
     * false and does not refresh.
     */
    @Override
    protected synchronized void onResume() {
        super.onResume();
        if (isPaused && viewPager.getCurrentItem() == 0) {
            refreshIslandAndFetchNotificationsConcurrent(app.getCurrentIsland());
        }

        isPaused = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The flag is put before super, so it is saved with the rest of the instance state.
        outState.putBoolean(STATE_SAVED, true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns while finishing or without a notification helper. Otherwise it drops queued
     * notifications, shows the language-changed info bar and clears both pending-change settings
     * so it is shown once.
     */
    private void showLearnedLanguageChangedNotification() {
        if (isFinishing() || notificationHelper == null) {
            return;
        }

        notificationHelper.clear();
        notificationHelper.showInfoBar(notificationHelper.build(this, NotificationType.LEARNED_LANGUAGE_CHANGED));
        app.getSettings().clearPendingLearnedLanguageChangeLanguageId();
        app.getSettings().setNeedShowLevelChooserForPendingLearnedLanguageChange(false);
    }

    /**
     * The info bar waits 400 ms on the main looper, after the name popup has closed.
     */
    private void showNameSavedDropdownNotification() {
        Handler handler = new Handler(Looper.getMainLooper());
        NotificationDTO notificationDTO = new NotificationDTO(NotificationType.DEFAULT_DROPDOWN,
                "ic_notification_pipe_blue_bg",
                getResources().getString(R.string.dropdown_notification_name_saved_title),
                getResources().getString(R.string.dropdown_notification_name_saved_description));
        handler.postDelayed(() -> {
            notificationHelper.showInfoBar(GameActivity.this, notificationDTO);
        }, 400);
    }

    /**
     * bind and both island refreshes wait on the returned Promise before binding the island page.
     */
    public Promise showNotificationWithPromise() {
        // The same object is given to showNotificationWithDeferred, whose paths call resolve(true) on it
        // except for sale notifications.
        final Deferred resolve = new org.jdeferred.impl.DeferredObject();
        showNotificationWithDeferred(resolve);
        resolve.promise();
        return resolve;
    }

    public void showNotification() {
        // Without a deferred, every resolve step below is skipped.
        showNotificationWithDeferred(null);
    }

    // Shows the pending intro popups or the next notification, then resolves the deferred
    public void showNotificationWithDeferred(Deferred deferred) {

        // Without a signed-in user the deferred resolves at once. Otherwise at most one intro
        // popup is shown per call, in a fixed order; each marks its flags both in local settings
        // and through setOption, resolves and returns. Example: a fresh user first gets WELCOME,
        // which also marks pronunciation as shown, so the next call skips PRONUNCIATION and shows
        // WELCOME_GERMAN.
        UserDTO user = app.getSignedInUser();
        if (user != null) {

            if (!app.getSettings().is4_0IntroCompleted()) {
                IntroFragment_.builder()
                        .expirationDay(0)
                        .remainingCoins(app.getSignedInUser().getVirtualCash())
                        .introPopupType(IntroFragment.IntroPopupType.WELCOME)
                        .build()
                        .show(getSupportFragmentManager(), "intro");
                app.getSettings().set4_0IntroCompleted(true);
                app.getSettings().set4_0_PronunciationShown(true);
                app.getSettings().setNeedLessonIntro(false);
                setOption("intro_4_0_shown", 1);
                setOption("intro_4_0_pronunciation_shown", 1);
                setOption("need_lesson_intro", 0);

                if (deferred != null) {
                    deferred.resolve(true);
                }
                return;
            }

            if (!app.getSettings().is4_0_PronunciationShown()) {
                IntroFragment_.builder()
                        .expirationDay(0)
                        .remainingCoins(app.getSignedInUser().getVirtualCash())
                        .introPopupType(IntroFragment.IntroPopupType.PRONUNCIATION)
                        .build()
                        .show(getSupportFragmentManager(), "intro");
                app.getSettings().set4_0_PronunciationShown(true);

                app.getSettings().setNeedLessonIntro(false);
                setOption("intro_4_0_pronunciation_shown", 1);
                setOption("need_lesson_intro", 0);

                if (deferred != null) {
                    deferred.resolve(true);
                }
                return;
            }

            if (!app.getSettings().isWelcomeGermanShown()) {
                IntroFragment_.builder()
                        .expirationDay(0)
                        .remainingCoins(app.getSignedInUser().getVirtualCash())
                        .introPopupType(IntroFragment.IntroPopupType.WELCOME_GERMAN)
                        .build()
                        .show(getSupportFragmentManager(), "intro");
                app.getSettings().setWelcomeGermanShown(true);
                setOption("welcome_german_shown", 1);

                if (deferred != null) {
                    deferred.resolve(true);
                }
                return;
            }

            if (!app.getSettings().isWelcomeEsFrShown()) {
                IntroFragment_.builder()
                        .expirationDay(0)
                        .remainingCoins(app.getSignedInUser().getVirtualCash())
                        .introPopupType(IntroFragment.IntroPopupType.WELCOME_ES_FR)
                        .build()
                        .show(getSupportFragmentManager(), "intro");
                app.getSettings().setWelcomeEsFrShown(true);
                setOption("welcome_es_fr_shown", 1);

                if (deferred != null) {
                    deferred.resolve(true);
                }
                return;
            }

            // The language-changed bar is shown without returning, so a queued or fetched
            // notification can still follow.
            if (app.getSettings().hasPendingLanguageChange()) {
                showLearnedLanguageChangedNotification();
            }

            // A notification already queued is shown without asking the server.
            if (notificationHelper.hasNotification()) {
                notificationHelper.showMessage(this, false);
                if (deferred != null) {
                    deferred.resolve(true);
                }
            } else {
                // Classroom navigation is disabled while the notification is fetched; bind's done
                // block enables it again unless an offboarding alert came back.
                navigateToClassroomEnabled = false;
                webServerService.getNotification(new Callback<NotificationDTO>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (deferred != null) {
                            deferred.resolve(true);
                        }

                    }

                    @Override
                    public void success(NotificationDTO notificationDTO, Response response) {
                        if (notificationDTO != null && notificationDTO.isValid()) {
                            notificationHelper.addNotification(notificationDTO);
                            notificationHelper.showMessage(GameActivity.this, false);
                            if (notificationDTO.getType() != null) {
                                // Overwritten by every typed notification, so only the latest
                                // decides whether bind opens classrooms.
                                hasOffboardingPopup = notificationDTO.getType() == NotificationType.OFFBOARDING_ISLAND_ALERT;
                                if (notificationDTO.getType() == NotificationType.SHOW_FULLSCREEN_SALE || notificationDTO.getType() == NotificationType.ISLAND_EXTRA_OFFER) {
                                    // resolved later, when the sales popup is on screen
                                    pendingNotificationDeferred = deferred;
                                } else {
                                    if (deferred != null) {
                                        deferred.resolve(true);
                                    }
                                }
                            } else {
                                if (deferred != null) {
                                    deferred.resolve(true);
                                }
                            }
                        } else {
                            if (deferred != null) {
                                deferred.resolve(true);
                            }
                        }

                    }
                });
            }
        } else {
            // Also resolves with no user, so bind never waits on a signed-out session.
            if (deferred != null) {
                deferred.resolve(true);
            }
        }

    }

    @Override
    public void showIsland() {
        Log.d("showIsland a main", "LEVEL--> " + app.getCurrentIsland());
        // Goes through the one-argument showIsland, which first hides an open level chooser.
        showIsland(app.getCurrentIsland());
    }

    /**
     * Selects the learning tab, then loads the island, classrooms and assignments together;
     * results come back in that order as indices 0, 1 and 2. A loaded island stores the
     * classrooms, fetches their unread counts, binds and opens any pending chat, clearing its id.
     * A null island shows an error whose retry reloads. The loads resolve even on failure, with
     * null, so a failed island load goes to the null-island branch here.
     */
    public void showIsland(final int currentIsland, final IslandFragment.IslandLoadingListener islandLoadingListener) {
        Log.d("ISLAND_LOAD", "showIsland");
        Log.d("showIsland", "LEVEL--> " + currentIsland);
        getBottomBar().setSelectedItem(BottomBarView.MenuItem.LEARNING);
        new org.jdeferred.impl.DefaultDeferredManager()
                .when(
                    loadIsland(currentIsland),
                    getClasses(app.getSignedInUser().isClassroomOrNexusMember()),
                    getAssignments()
                )
                .done((r) -> {
                    if (r.get(0).getResult() != null) { // we have the island

                        if (r.get(1).getResult() != null) {
                            ClassRoomDataHolder.setClassRooms((List) r.get(1).getResult());
                            if (r.get(1).getResult() != null) {
                                getUnreadMessagesForClasses((List) r.get(1).getResult());
                            }
                        }

                        bind(currentIsland, (IslandDTO) r.get(0).getResult());

                        // The id is cleared after opening, so a later showIsland does not reopen
                        // the same chat.
                        if (classRoomIdToOpen != null) {
                            navigateToChat();
                            classRoomIdToOpen = null;
                        }

                    } else {
                        final String debugInfo = getResources().getString(R.string.island_result_is_null);
                        handleError(
                                new DialogMessage(debugInfo, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                                    @Override
                                    public void onRetry() {
                                        if (!isFinishing()) {
                                            showIsland(currentIsland);
                                        }
                                    }
                                })
                        );
                    }

                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object e) {
                        if (islandLoadingListener != null) {
                            islandLoadingListener.onError();
                        }
                        final String debugInfo = getResources().getString(R.string.island_result_rejected);
                        handleError(
                                new DialogMessage(debugInfo, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                                    // Cancelling the error dialog reloads as well, so this path
                                    // always tries again unless finishing.
                                    @Override
                                    public void onCancel() {
                                        if (!isFinishing()) {
                                            showIsland(currentIsland);
                                        }
                                    }

                                    @Override
                                    public void onRetry() {
                                        if (!isFinishing()) {
                                            showIsland(currentIsland);
                                        }
                                    }
                                })
                        );
                    }
                });

        // Runs right away, before the loads finish, so the other pages are hidden while the island
        // loads.
        hideFragments();
    }
}
