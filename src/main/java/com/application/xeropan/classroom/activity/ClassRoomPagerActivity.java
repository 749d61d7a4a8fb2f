/*
 * Hosts a student's classroom screen: a swipeable pager of open assignments, closed assignments, a
 * chat and, when the class settings allow it, a leaderboard. onCreate configures the shared
 * ChatConfig singleton. init then builds the title-bar menu and the chat input handlers and calls
 * reloadPages, which creates the tab list whose order the position constants mirror. Each later
 * resume refetches the classroom and rebuilds the pages if leaderboard visibility changed.
 * Permission and activity results from the camera, gallery and file pickers are routed to the chat
 * page, and leaving the class or an event-bus report that the student is gone ends in finish.
 */
package com.application.xeropan.classroom.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.chat.ChatConfig;
import app.chat.sdk.handler.FileNotValidHandler;
import app.chat.sdk.handler.MessageInputClickHandler;
import app.chat.sdk.media.camera.util.CapturedImageProvider;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.classroom.adapter.ClassRoomPagerAdapter;
import com.application.xeropan.classroom.fragment.AssignmentListFragment;
import com.application.xeropan.classroom.fragment.ClosedAssignmentsFragment_;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.ClassRoomJoinOrLeaveEvent;
import com.application.xeropan.classroom.model.InterestsSavedEvent;
import com.application.xeropan.classroom.model.ReloadIslandEvent;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.model.StudentNotFoundEvent;
import com.application.xeropan.classroom.model.TogglIsDropdownNotificationDelayed;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.ClassroomPagerActivityResumedEvent;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.StudentNotFoundInClassEvent;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.SelectableLanguageRes;
import com.application.xeropan.models.dto.LeagueDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.profile.fragment.LeagueFragment;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.tests.LessonTimer;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.KeyboardManager;
import com.application.xeropan.utils.ScrollStateSwitcherViewPager;
import com.application.xeropan.ux.dropdown.model.DropDownModel;
import com.codeyard.chat.demo.chat.fragment.view.ChatFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The annotation declares the layout; fields marked with view, fragment, extra, bean and
 * instance-state annotations are filled in by the annotation framework.
 */
@EActivity(R.layout.activity_classroom_pager)
public class ClassRoomPagerActivity extends XActivity{

    /**
     * These match the selectedResourceType values the source-choice popup reports to the handler
     * built in initializeMessageInputClickHandler.
     */
    public static final int FILE_SOURCE_CAMERA = 0;
    public static final int FILE_SOURCE_GALLERY = 1;
    public static final int FILE_SOURCE_FILE_MANAGER = 2;
    /**
     * Tab indices are valid only because reloadPages adds the pages in this same order. Index 3
     * exists only when the class lets students see the leaderboard.
     */
    public static final int OPEN_ASSIGNMENTS_FRAGMENT_POSITION = 0;
    public static final int CLOSED_ASSIGNMENTS_FRAGMENT_POSITION = 1;
    public static final int CHAT_FRAGMENT_POSITION = 2;
    public static final int LEAGUE_FRAGMENT_POSITION = 3;
    /**
     * Milliseconds onBackPressed waits after hiding the keyboard on the chat tab before navigating
     * back.
     */
    private static final int KEYBOARD_HIDE_TIMEOUT = 500;

    /**
     * Title-bar dropdown entries are built in init; the menu callback tells them apart by string
     * resource id.
     */
    protected List<DropDownModel> menuItems;

    /**
     * isLeagueSelected marks a tab-triggered leaderboard request and is cleared when it returns.
     * isLeagueFirstBinded stays true after the first successful bind, so tab selection fetches the
     * league only until then.
     */
    boolean isLeagueSelected = false;
    boolean isLeagueFirstBinded = false;
    /**
     * Set by InterestsSavedEvent and consumed by the next onResume, which shows the saved-topics
     * info bar.
     */
    boolean showInterestSavedInfoBar = false;

    @ViewById
    ConstraintLayout assignmentParentRoot;

    /**
     * Arrives as an intent extra, is saved across recreation, and is replaced by the server copy
     * in getClassRoom. Many members read it directly, so it must be present before init runs.
     */
    @InstanceState
    @Extra
    ClassRoomDTO classRoom;

    /**
     * Read only on resumes after the first, then reset, so the open-assignments page is marked
     * initialized once.
     */
    @Extra
    protected boolean fromDktRedirect;
    @Extra
    int startingPage;

    @Extra
    protected boolean openedFromIsland;

    /**
     * Index of the current tab. The page listener writes it 400 ms after a selection, and
     * reloadPages reapplies it.
     */
    int selectedPage;

    @Bean
    SalesFlowManager salesFlowManager;

    @ViewById
    protected SmartTabLayout smartTabLayout;

    @ViewById
    protected ScrollStateSwitcherViewPager viewPager;

    @FragmentById
    protected TitleBar titleBar;

    //PROPERTIES FOR SHOP
    @ViewById
    protected RelativeLayout shopContainer;

    /**
     * Tab definitions are recreated by each reloadPages and wrapped by a new adapter; onDestroy
     * clears and drops both.
     */
    private com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems pages;
    private ClassRoomPagerAdapter adapter;

    protected LessonTimer lessonTimer;

    /**
     * Set at the end of the first onResume. Because of this, init builds the screen once and
     * getClassRoom runs only on later resumes.
     */
    private boolean initialized = false;
    /**
     * Holds the leaderboard visibility at the last reloadPages. getClassRoom compares the fresh
     * setting against it to decide whether the tab list must be rebuilt.
     */
    private boolean isLeaderboardShownPreviously = false;
    /**
     * Set when a student-not-found report arrives while the screen is not resumed; onResume then
     * finishes.
     */
    private boolean hasToFinishOnNextResume = false;
    private boolean isFileValidationDialogVisible = false;

    /**
     * True between onResume and onPause. doOnStudentNotFound uses it to choose between acting now
     * and deferring.
     */
    private boolean resumed = false;
    private MessageInputClickHandler messageInputClickHandler;
    private FileNotValidHandler fileNotValidHandler;

    /**
     * Set once the leave request succeeds, so a later student-not-found report closes the screen
     * without the timeout popup.
     */
    private boolean classroomLeftByUser = false;

    /**
     * Returns true only when at least one result exists and every entry is PERMISSION_GRANTED. An
     * empty result array counts as refused.
     */
    private boolean areAllPermissionsAccepted(int[] grantedPermissoins) {
        boolean result = true;
        if (grantedPermissoins.length < 1) {
            return false;
        }
        for (int permission : grantedPermissoins) {
            if (permission != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Runs after request 172 is granted. It opens the camera only if the adapter's chat slot holds
     * a ChatFragment.
     */
    private void doOnCameraPermissionAccepted() {
        if (pages.size() >= 2 && adapter.getItem(CHAT_FRAGMENT_POSITION) instanceof ChatFragment) {
            ((ChatFragment) adapter.getPage(CHAT_FRAGMENT_POSITION)).openCamera();
        }
    }

    /**
     * Configures the process-wide ChatConfig singleton. Endpoints, empty-state styles and the
     * access token are set only for a signed-in classroom or nexus member, and nexus membership
     * wins when choosing the API and socket addresses. The conversation id is set only when the
     * classroom has a chat room id. Other users get just the app name and the file provider
     * authority.
     */
    private void initChatSDK() {
        ChatConfig.INSTANCE.initialize(getApplication(), getResources().getString(R.string.app_name));
        ChatConfig.INSTANCE.setFileProviderAuthority("com.application.xeropan.fileprovider");
        if (app.getSignedInUser() != null && app.getSignedInUser().isClassroomOrNexusMember()) {
            if(app.getSignedInUser().isNexusMember()){
                ChatConfig.INSTANCE.setApiUrl(XeropanApplication.NEXUS_CHAT_API_ADDRESS);
                ChatConfig.INSTANCE.setSocketUrl(XeropanApplication.NEXUS_CHAT_SOCKET_ADDRESS);
            }else {
                ChatConfig.INSTANCE.setApiUrl(XeropanApplication.CLASSROOM_CHAT_API_ADDRESS);
                ChatConfig.INSTANCE.setSocketUrl(XeropanApplication.CLASSROOM_CHAT_SOCKET_ADDRESS);
            }

            ChatConfig.INSTANCE.setEmptyHeaderStyle(R.style.AssignmentListEmptyText);
            ChatConfig.INSTANCE.setEmptyDescriptionStyle(R.style.AssignmentSectionEmptyText);
            ChatConfig.INSTANCE.setToken(app.getAccessToken());
            if (classRoom.getChatRoomId() != null) {
                ChatConfig.INSTANCE.setConversationId(classRoom.getChatRoomId());
            }
        }
    }

    /**
     * Runs after request 173 is granted and opens the chat's file manager, under the same
     * chat-slot check.
     */
    private void doOnFilesPermissionAccepted() {
        if (pages.size() >= 2 && adapter.getItem(CHAT_FRAGMENT_POSITION) instanceof ChatFragment) {
            ((ChatFragment) adapter.getPage(CHAT_FRAGMENT_POSITION)).openFileManager();
        }
    }

    /**
     * Runs after request 171 is granted and opens the chat's gallery, under the same chat-slot
     * check.
     */
    private void doOnGalleryPermissionAccepted() {
        if (pages.size() >= 2 && adapter.getItem(CHAT_FRAGMENT_POSITION) instanceof ChatFragment) {
            ((ChatFragment) adapter.getPage(CHAT_FRAGMENT_POSITION)).openGallery();
        }
    }

    /**
     * The captured image is taken from CapturedImageProvider, not from the result intent, and only
     * on RESULT_OK.
     */
    private void doOnImageCaptured(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (pages.size() >= 2 && adapter != null && adapter.getItem(CHAT_FRAGMENT_POSITION) instanceof ChatFragment) {
                ((ChatFragment) adapter.getPage(CHAT_FRAGMENT_POSITION)).onImageCaptured(CapturedImageProvider.getCapturedImage());
            }
        }
    }

    /**
     * Hands every URI gathered from a request-301 result to the chat page.
     */
    private void doOnFilePicked(List<Uri> uriList) {
        if (pages.size() >= 2 && adapter.getItem(CHAT_FRAGMENT_POSITION) instanceof ChatFragment) {
            ((ChatFragment) adapter.getPage(CHAT_FRAGMENT_POSITION)).onFilesPicked(uriList);
        }
    }

    /**
     * While resumed, a user-initiated leave just finishes. Otherwise a timeout popup is shown, and
     * its button broadcasts a leave event, closes dialogs and finishes. While paused, the decision
     * is deferred: onResume finishes the screen instead of showing the popup.
     */
    private void doOnStudentNotFound() {
        if (resumed) {
            if (classroomLeftByUser) {
                finish();
            } else {
                simplePopupHelper.showWordInfoDialog(this, getResources().getString(R.string.popup_classroom_service_timeout_title), getResources().getString(R.string.popup_classroom_service_timeout_description), getResources().getString(R.string.popup_classroom_service_timeout_button_label), null, 0, v -> {
                    ServiceBus.triggerEvent(new ClassRoomJoinOrLeaveEvent(false, openedFromIsland, false));
                    simplePopupHelper.closeDialogs();
                    finish();
                }, null, false);
            }
        } else {
            hasToFinishOnNextResume = true;
        }
    }

    /**
     * Uses FROM_HTML_MODE_LEGACY on API 24 and later and the single-argument form below that; the
     * suppression covers the deprecated call.
     */
    @SuppressWarnings("deprecation")
    private Spanned getHtmlText(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    /**
     * Only one dialog shows at a time, and only while started. The flag is cleared by the
     * dialog's button or when the screen stops.
     */
    private void initFileValidationErrorHandler() {
        fileNotValidHandler = () -> {
            // started is read each time the callback fires, not when the handler is created.
            if (started && !isFileValidationDialogVisible) {
                isFileValidationDialogVisible = true;
                simplePopupHelper.showWordInfoDialog(this, getResources().getString(R.string.popup_file_not_supported_title), getResources().getString(R.string.popup_file_not_supported_description), getResources().getString(R.string.popup_file_not_supported_button_label),
                        null, 0,
                        v -> {
                            simplePopupHelper.closeDialogs();
                            isFileValidationDialogVisible = false;
                        }, null, false);
            }
        };
    }

    /**
     * Guarded by initialized, so the screen is built once, and skipped when the activity is
     * already finishing.
     */
    @AfterViews
    void init() {
        if (!initialized && !isFinishing()) {

            selectedPage = startingPage;
            setStatusBarColor(R.color.ux_general_blue);
            titleBar.hideShadow();
            titleBar.addLeftGravityToTitle();
            titleBar.customizeToolbar(R.color.ux_general_blue, R.color.white);

            // Both handlers must exist before reloadPages, whose posted task passes them to the
            // chat page.
            initializeMessageInputClickHandler();
            initFileValidationErrorHandler();

            if (titleBar != null) {
                menuItems = new ArrayList<>();
                menuItems.add(new DropDownModel(R.string.classroom_menu_settings_item_notifications, getResources().getString(R.string.classroom_menu_settings_item_notifications)));
                // Edit topics is hidden for DKT members, and Leave is offered only for classes
                // without DKT info. Notifications is always present.
                if (!sessionManager.isDktMember()) {
                    menuItems.add(new DropDownModel(R.string.classroom_menu_settings_item_edit_topics, getResources().getString(R.string.classroom_menu_settings_item_edit_topics)));
                }
                if (classRoom != null && classRoom.getClassDktInfo() == null) {
                    menuItems.add(new DropDownModel(R.string.leave_classroom, getResources().getString(R.string.leave_classroom), R.color.ux_failed_monster_test));
                }
                titleBar.init(this, classRoom.getName(), menuItems, model -> {
                    if (model.getStringResId() == R.string.classroom_menu_settings_item_notifications) {
                        // Settings starts with request 132 and topics with 124. onActivityResult
                        // finishes this screen on RESULT_OK from the first and on RESULT_CANCELED
                        // from the second.
                        ClassRoomSettingsActivity_.intent(this).classId(classRoom.getId()).classRoomName(classRoom.getName()).openedFromIsland(openedFromIsland).startForResult(132);
                    } else if (model.getStringResId() == R.string.classroom_menu_settings_item_edit_topics) {
                        InterestListActivity_.intent(this).classRoom(classRoom).startForResult(124);
                    } else if (model.getStringResId() == R.string.leave_classroom) {
                        showLeaveClassroomPopup();
                    }
                });

                titleBar.setSettingsIconResource(R.drawable.ic_three_dots_white);
            }

            reloadPages();

            // Assigned after the pages are built; showShop and closeShopScreen recolor the status
            // bar only when this callback is set.
            statusBarColorCallback = statusBarColor -> setStatusBarColor(statusBarColor);
        }
    }

    /**
     * Builds the callback the chat page receives through setInputHandlers. It opens a
     * source-choice popup and maps the chosen FILE_SOURCE value to the matching ChatFragment
     * action. The choice is ignored if the chat slot holds no ChatFragment.
     */
    private void initializeMessageInputClickHandler() {
        messageInputClickHandler = () -> simplePopupHelper.showSelectProfileImagePopup(this, selectedResourceType -> {
            if (pages.size() >= 2 && adapter.getItem(CHAT_FRAGMENT_POSITION) instanceof ChatFragment) {
                switch (selectedResourceType) {
                    case FILE_SOURCE_CAMERA: {
                        ((ChatFragment) adapter.getPage(CHAT_FRAGMENT_POSITION)).openCamera();
                        break;
                    }
                    case FILE_SOURCE_FILE_MANAGER: {
                        ((ChatFragment) adapter.getPage(CHAT_FRAGMENT_POSITION)).openFileManager();
                        break;
                    }

                    case FILE_SOURCE_GALLERY: {
                        ((ChatFragment) adapter.getPage(CHAT_FRAGMENT_POSITION)).openGallery();
                        break;
                    }
                }
            }
        }, getResources().getString(R.string.chat_select_file_source_popup_title));
    }

    /**
     * The restart timer applies only when the lesson time limit is in effect and the signed-in
     * user is not pro. A missing user disables it.
     */
    private boolean lessonTimerAvailable() {
        return hasTimeInLessonsLimit() && app.getSignedInUser() != null && !app.getSignedInUser().isPro();
    }

    /**
     * Wraps the current pages in a new adapter, which reloadPages then installs on the pager.
     */
    private void populateViewPager() {
        adapter = new ClassRoomPagerAdapter(getSupportFragmentManager(), pages);
    }

    /**
     * Acts only while started and when both assignment slots hold AssignmentListFragment
     * instances, then refreshes both lists. It is triggered by a pro subscription and by a
     * lesson-session restart.
     */
    private void refreshAssignmentFragment() {
        if (isStarted() && pages.size() > 1 && adapter != null && adapter.getPage(OPEN_ASSIGNMENTS_FRAGMENT_POSITION) instanceof AssignmentListFragment
                && adapter.getPage(CLOSED_ASSIGNMENTS_FRAGMENT_POSITION) instanceof AssignmentListFragment) {
            ((AssignmentListFragment) adapter.getPage(OPEN_ASSIGNMENTS_FRAGMENT_POSITION)).refreshUi();
            ((AssignmentListFragment) adapter.getPage(CLOSED_ASSIGNMENTS_FRAGMENT_POSITION)).refreshUi();
        }
    }

    /**
     * Last step of the leave flow: it re-fetches the user through salesFlowManager and on success
     * closes the screen via doOnClassroomLeft, ignoring the returned profile. On failure an error
     * dialog shows the cause text, or an empty message if there is none, and its retry repeats the
     * whole refresh.
     */
    final void refreshLocalUser() {
        DeferredManager callback = new DefaultDeferredManager();
        Promise observable = salesFlowManager.refreshUser();
        callback.when(observable);
        observable.done((DoneCallback<ProfileDTO>) profile -> doOnClassroomLeft());
        observable.fail((FailCallback<RetrofitError>) salesError -> {
            String errorMessage = "";
            if (salesError != null && salesError.getCause() != null) {
                errorMessage = salesError.getCause().toString();
            }
            DialogMessage errorMsg = new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    refreshLocalUser();
                }
            });
            handleError(errorMsg);
        });
    }

    private void setOnPageChangedListenerForSmartTabLayout() {
        // Attached again on every reloadPages, since the pager is rebound there.
        smartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("TAG", "onPageScrolled: ");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("TAG", "onPageScrollStateChanged: ");
            }

            @Override
            public void onPageSelected(int position) {
                // Leaving the chat tab hides the keyboard, tells the chat it is unselected, and
                // refreshes whichever assignment list was chosen. Choosing the chat tab tells the
                // chat it is selected.
                if (position != CHAT_FRAGMENT_POSITION) {
                    KeyboardManager.hideKeyboardFromActivity(ClassRoomPagerActivity.this);
                    if (pages.size() >= 2 && adapter.getPage(CHAT_FRAGMENT_POSITION) instanceof ChatFragment) {
                        ((ChatFragment) adapter.getPage(CHAT_FRAGMENT_POSITION)).onChatPageUnselected();
                    }
                    if (position == OPEN_ASSIGNMENTS_FRAGMENT_POSITION && pages.size() >= 2 && adapter.getPage(OPEN_ASSIGNMENTS_FRAGMENT_POSITION) instanceof AssignmentListFragment) {
                        ((AssignmentListFragment) adapter.getPage(OPEN_ASSIGNMENTS_FRAGMENT_POSITION)).refreshUi();
                    }
                    if (position == CLOSED_ASSIGNMENTS_FRAGMENT_POSITION && pages.size() > 1 && adapter.getPage(CLOSED_ASSIGNMENTS_FRAGMENT_POSITION) instanceof AssignmentListFragment) {
                        ((AssignmentListFragment) adapter.getPage(CLOSED_ASSIGNMENTS_FRAGMENT_POSITION)).refreshUi();
                    }
                } else {
                    if (pages.size() >= 2 && adapter.getPage(CHAT_FRAGMENT_POSITION) instanceof ChatFragment) {
                        ((ChatFragment) adapter.getPage(CHAT_FRAGMENT_POSITION)).onChatPageSelected();
                    }
                }
                // The selection is recorded 400 ms later, and only if the pager still has an
                // adapter. When the leaderboard tab becomes current, fetchLeague runs, and
                // isLeagueSelected blocks a second call until the request returns. After one
                // successful bind, tab selection no longer refetches.
                new Handler().postDelayed(() -> {
                    if (viewPager != null && viewPager.getAdapter() != null){
                        selectedPage = position;
                        if (selectedPage == LEAGUE_FRAGMENT_POSITION && !isLeagueFirstBinded && !isLeagueSelected) {
                            isLeagueSelected = true;
                            fetchLeague();
                        }
                    }
                }, 400);
            }
        });
    }

    /**
     * The title includes the class name. The first listener only closes the dialog; the second
     * starts leaveClassRoom.
     */
    private void showLeaveClassroomPopup() {
        simplePopupHelper.showWordInfoDialog(this,
                getResources().getString(R.string.leave_classroom_popup_title, classRoom.getName()),
                getResources().getString(R.string.leave_classroom_popup_description),
                getResources().getString(R.string.leave_classroom_popup_negative_button_label),
                getResources().getString(R.string.leave_classroom_popup_positive_button_label),
                0,
                v -> simplePopupHelper.closeDialogs(),
                v -> leaveClassRoom(),
                false, true);
    }

    /**
     * Only onSessionRestarted acts: after 200 ms, if the screen is still alive, it refreshes both
     * assignment lists. lessonTimer must already be set, as startLookingForAvailableTimeIfRequired
     * ensures.
     */
    private void startLookingForAvailableTime() {
        if (!isFinishing()) {
            LessonTimer.LessonTimerCallback timerCallback = new LessonTimer.LessonTimerCallback() {
                @Override
                public void provideInitialAvailableTime(String availableTime) {
                }

                @Override
                public void onAvailableTimeTick(String availableTime) {
                }

                @Override
                public void onRemainingTimeUntilSessionRestartTick(String sessionRestartTime) {
                }

                @Override
                public void onSessionRestarted() {
                    if (!isFinishing()) {
                        new Handler().postDelayed(() -> {
                            if (!isFinishing()) {
                                refreshAssignmentFragment();
                            }
                        }, 200);
                    }
                }
            };
            lessonTimer.startLookingForRestartTimer(timerCallback, "assignment_list");
        }
    }

    /**
     * Restores the classroom status bar color and disables back presses before the shop hides,
     * passing shopClosed as the callback.
     */
    @Override
    protected void closeShopScreen() {
        if (statusBarColorCallback != null) {
            statusBarColorCallback.changeColor(R.color.ux_general_blue);
        }
        backPressEnabled = false;
        getShop().hideShopScreen(shopContainer, () -> shopClosed());
    }

    /**
     * Runs on the UI thread because it is reached from a network callback. It broadcasts the leave
     * event, closes dialogs and finishes.
     */
    @UiThread
    void doOnClassroomLeft() {
        ServiceBus.triggerEvent(new ClassRoomJoinOrLeaveEvent(false, openedFromIsland, false));
        simplePopupHelper.closeDialogs();
        finish();
    }

    /**
     * isLeagueSelected is cleared on both outcomes so the tab can trigger another fetch. Both
     * callers reach this only when the leaderboard page exists, but the page may be gone when
     * the response arrives.
     */
    @Background
    public void fetchLeague() {
        webServerService.getLeagueForClassroom(classRoom.getCode(), new Callback<LeagueDTO>() {

            @Override
            public void failure(RetrofitError retrofitError) {
                isLeagueSelected = false;
                String errorMessage = "";
                if (retrofitError != null && retrofitError.getCause() != null) {
                    errorMessage = retrofitError.getCause().toString();
                }
                DialogMessage errorMsg = new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        fetchLeague();
                    }
                });
                handleError(errorMsg);
            }

            @Override
            public void success(LeagueDTO league, Response response) {
                isLeagueFirstBinded = true;
                isLeagueSelected = false;
                // Reads the leaderboard slot through the pager's current adapter, so a rebuilt tab
                // list is honored; a null page is skipped.
                LeagueFragment leagueFragment = (LeagueFragment) ((com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter) viewPager.getAdapter()).getPage(LEAGUE_FRAGMENT_POSITION);
                if (leagueFragment != null) {
                    leagueFragment.clearAndRebindUi(league);
                }
            }
        });
    }

    /**
     * Every finish path, including the leave, timeout and result-code paths, gets the fade
     * transition.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.skills_fade_in, R.anim.skills_fade_out);
    }

    public String getClassId() {
        return classRoom.getId();
    }

    /**
     * Falls back to the English language code when no classroom is loaded or its learned language
     * is null or empty.
     */
    public String getClassLanguageCode() {
        if (classRoom != null) {
            if (classRoom.getLearnedLanguage() != null && classRoom.getLearnedLanguage().isEmpty() == false) {
                return classRoom.getLearnedLanguage();
            } else {
                return SelectableLanguageRes.ENGLISH.getLanguageCode();
            }
        }
        return SelectableLanguageRes.ENGLISH.getLanguageCode();
    }

    /**
     * Refetches the class for the current student on each later resume. If leaderboard visibility
     * changed, the pages are rebuilt so the tab appears or disappears; otherwise, when the
     * leaderboard tab is current, its data is refetched. Failures go to ClassRoomErrorHandler with
     * a retry that repeats this call. The request is skipped without a student, classroom or class
     * id.
     */
    @Background
    void getClassRoom() {
        if (app.getStudent() != null && classRoom != null && classRoom.getId() != null) {
            classRoomWebServerService.getClassById(app.getStudent().getExternalId(), classRoom.getId(), new Callback<ClassRoomDTO>() {
                @Override
                public void failure(RetrofitError error) {
                    ClassRoomErrorHandler.handleError(error, ClassRoomPagerActivity.this, () -> getClassRoom());
                }

                @Override
                public void success(ClassRoomDTO classRoomDTO, Response response) {
                    // Replaces the extra with the server copy, which is also what gets saved as
                    // instance state.
                    classRoom = classRoomDTO;
                    if (classRoom.getSettings().isStudentCanSeeLeaderboard() != isLeaderboardShownPreviously) {
                        reloadPages();
                    } else if (selectedPage == LEAGUE_FRAGMENT_POSITION && pages.size() > 1 && adapter.getItem(LEAGUE_FRAGMENT_POSITION) instanceof LeagueFragment) {
                        fetchLeague();
                    }
                }
            });
        }
    }

    public String getClassroomCode() {
        return classRoom.getCode();
    }

    /**
     * Reloads the profile after a successful leave. Only a valid profile continues to
     * refreshLocalUser; a null or invalid one stops the flow without a message. Retry reuses the
     * same student argument.
     */
    @Background
    public void getProfile(Student student) {
        webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                String errorMessage = "";
                if (retrofitError != null && retrofitError.getCause() != null) {
                    errorMessage = retrofitError.getCause().toString();
                }
                DialogMessage errorMsg = new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        getProfile(student);
                    }
                });
                handleError(errorMsg);
            }

            @Override
            public void success(ProfileDTO scopeProfileDto, Response response) {
                if (scopeProfileDto != null && scopeProfileDto.isValid()) {
                    refreshLocalUser();
                }
            }
        });
    }

    /**
     * Returns the page at selectedPage. Since selectedPage is written 400 ms after a swipe, it can
     * name the previous tab during that window.
     */
    public Fragment getSelectedPage() {
        if (adapter != null && selectedPage >= 0) {
            return adapter.getPage(selectedPage);
        }
        return null;
    }

    public RelativeLayout getShopContainer() {
        return shopContainer;
    }

    public String getTeacherImageUrl() {
        return classRoom.getTeacher().getProfileImageUrl();
    }

    /**
     * Returns false when no classroom is loaded; otherwise the class setting decides.
     */
    public Boolean isShowClassMatesResults() {
        if (classRoom != null) {
            return classRoom.getSettings().isStudentCanSeeEachOtherResults();
        }

        return false;
    }

    /**
     * Sends the leave request with the student's external id cast to int plus the student token.
     * On failure, the loading view and dialogs are closed and ClassRoomErrorHandler gets a retry.
     * On success, the flag is set before the profile reload, so any student-not-found report that
     * follows just finishes, and a ReloadIslandEvent is posted.
     */
    @Background
    void leaveClassRoom() {
        showXLoading(200, 0.6f);
        classRoomWebServerService.leaveClassByStudent((int) app.getStudent().getExternalId(), classRoom.getId(), app.getStudent().getToken(), new Callback<Student>() {

            @Override
            public void failure(RetrofitError error) {
                hideXLoading();
                simplePopupHelper.closeDialogs();
                ClassRoomErrorHandler.handleError(error, ClassRoomPagerActivity.this, () -> {
                    leaveClassRoom();
                });
            }

            @Override
            public void success(Student student, Response response) {
                classroomLeftByUser = true;
                getProfile(student);
                ServiceBus.triggerEvent(new ReloadIslandEvent());
            }
        });
    }

    /**
     * Clears the stuck-in-class setting, if set, then finishes unless the activity is already
     * finishing.
     */
    void navigateBack() {
        if (app.getSettings().isStuckInClass()) {
            app.getSettings().clearStuckInClass();
        }
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 132 and 124 come from the title-bar menu, 172 from the camera, and 301 and
        // 300 from pickers. Each check is an independent if, and the result is always passed on to
        // super.
        if (requestCode == 132
                && resultCode == Activity.RESULT_OK) {
            finish();
        }
        if (requestCode == 124
                && resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
        if (requestCode == 172
                && resultCode == Activity.RESULT_OK) {
            doOnImageCaptured(resultCode, data);
        }
        // Collects both the multi-select clip items and the single data URI; each present source
        // adds its URIs, null clip URIs included. The list goes to the chat page through the
        // adapter.
        if (requestCode == 301
                && resultCode == Activity.RESULT_OK) {
            ClipData clipData = data.getClipData();
            Uri singeData = data.getData();
            List<Uri> pickedData = new ArrayList<>();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    Uri uri = item.getUri();
                    pickedData.add(clipData.getItemAt(i).getUri());
                }
            }
            if (singeData != null) {
                pickedData.add(singeData);
            }
            doOnFilePicked(pickedData);
        }
        // Gathers URIs the same way but skips null clip URIs. The list goes to every ChatFragment
        // the fragment manager holds, and only when it is non-empty.
        if (requestCode == 300
                && resultCode == Activity.RESULT_OK) {
            ClipData clipData = data.getClipData();
            Uri singeData = data.getData();
            List<Uri> pickedData = new ArrayList<>();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    if (clipData.getItemAt(i).getUri() != null) {
                        pickedData.add(clipData.getItemAt(i).getUri());
                    }
                }
            }
            if (singeData != null) {
                pickedData.add(singeData);
            }
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment frag : fragments) {
                if (frag instanceof ChatFragment && !pickedData.isEmpty()) {
                    ((ChatFragment) frag).onImagesPicked(pickedData);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // On the chat tab the keyboard is hidden first and navigation waits KEYBOARD_HIDE_TIMEOUT
        // ms. A visible shop is closed at that point, but navigateBack runs either way.
        if (selectedPage == CHAT_FRAGMENT_POSITION) {
            KeyboardManager.hideKeyboardFromActivity(this);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (shopIsOnScreen() && backPressEnabled) {
                    closeShopScreen();
                    setStatusBarColor(R.color.ux_general_blue);
                }
                navigateBack();
            }, KEYBOARD_HIDE_TIMEOUT);
        } else {
            navigateBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initChatSDK reads classRoom, so the extra or saved state must already be injected.
        // requestFeature must run before content is added to the window.
        super.onCreate(savedInstanceState);
        initChatSDK();
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops references to the title bar, pages, adapter and handlers after the activity is
        // destroyed.
        super.onDestroy();

        titleBar = null;

        if (pages != null) {
            pages.clear();
            pages = null;
        }

        adapter = null;
        messageInputClickHandler = null;
        fileNotValidHandler = null;
    }

    @Subscribe
    public void onInterestsSavedEvent(InterestsSavedEvent event) {
        showInterestSavedInfoBar = true;
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before pausing. Clearing resumed makes student-not-found reports
        // defer until the next resume.
        KeyboardManager.hideKeyboardFromActivity(this);
        super.onPause();
        resumed = false;
    }

    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        refreshAssignmentFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Despite its name, firstGranted is true only if every requested permission was granted.
        // Request 172 reopens the camera, 171 the gallery and 173 the file manager.
        boolean firstGranted = areAllPermissionsAccepted(grantResults);
        if (requestCode == 172 && firstGranted) {
            doOnCameraPermissionAccepted();
        }
        if (requestCode == 171 && firstGranted) {
            doOnGalleryPermissionAccepted();
        }
        if (requestCode == 173 && firstGranted) {
            doOnFilesPermissionAccepted();
        }
    }

    @Override
    protected void onResume() {
        // A deferred student-not-found finishes here, yet the rest of the block still runs. The
        // resumed event is posted even when finishing.
        super.onResume();

        if (!isFinishing()) {

            if (hasToFinishOnNextResume) {
                finish();
            }

            resumed = true;
            ServiceBus.triggerEvent(new TogglIsDropdownNotificationDelayed(true));
            // Runs only on resumes after the first, since init already built the pages from the
            // extra.
            if (initialized) {
                getClassRoom();
                //just open assignments if student came from DKT page at redirect flow
                if (fromDktRedirect) {
                    setOpenAssignmentsInitializedAfterDktRedirect();
                    fromDktRedirect = false;
                }
            }

            if (showInterestSavedInfoBar) {
                if (notificationHelper != null) {
                    notificationHelper.clear();
                    try {
                        // Shown 400 ms after existing notifications are cleared. Any exception
                        // from scheduling is printed and ignored, and the flag is reset either
                        // way.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            notificationHelper.showInfoBar(this, new NotificationDTO(NotificationType.CLASSROOM_INTERESTS_SAVED, "ic_notification_pipe_blue_bg", getHtmlText(getResources().getString((R.string.popup_topic_saved_title))).toString(),
                                    getResources().getString(R.string.popup_topic_saved_description)));
                        }, 400);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showInterestSavedInfoBar = false;
            }

            initialized = true;
        }
        ServiceBus.triggerEvent(new ClassroomPagerActivityResumedEvent());
    }

    @Override
    protected void onStop() {
        // Closing dialogs here also resets isFileValidationDialogVisible, so the
        // file-not-supported popup can appear again after a restart.
        super.onStop();
        simplePopupHelper.closeDialogs();
        isFileValidationDialogVisible = false;
    }

    @Override
    @Subscribe
    public void onStudentNotFoundEvent(StudentNotFoundEvent event) {
        doOnStudentNotFound();
    }

    @Subscribe
    public void onStudentNotFoundInClassEvent(StudentNotFoundInClassEvent event) {
        doOnStudentNotFound();
    }

    /**
     * Rebuilds the tab list on the UI thread. The order of the adds fixes the position constants,
     * and the leaderboard is appended only when allowed; with it hidden there are three pages and
     * LEAGUE_FRAGMENT_POSITION is out of range.
     */
    @UiThread
    void reloadPages() {
        if (!isFinishing()) {
            if (pages != null && !pages.isEmpty()) {
                pages.clear();
            }

            // Recorded for the comparison getClassRoom makes after its next fetch.
            isLeaderboardShownPreviously = classRoom.getSettings().isStudentCanSeeLeaderboard();

            com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.Creator adapterBuilder = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.with(this);
            adapterBuilder.add(getResources().getString(R.string.open_assignments), com.application.xeropan.classroom.fragment.OpenAssignmentsFragment_.class);
            adapterBuilder.add(getResources().getString(R.string.closed_assignments), ClosedAssignmentsFragment_.class);
            adapterBuilder.add(getResources().getString(R.string.messages_fragment_title), ChatFragment.class);
            if (classRoom.getSettings().isStudentCanSeeLeaderboard()) {
                adapterBuilder.add(getResources().getString(R.string.leaderboard_fragment_title), com.application.xeropan.profile.fragment.LeagueFragment_.class);
            }

            pages = adapterBuilder.create();

            populateViewPager();
            // A limit of 4 keeps every page alive, since there are at most four, so
            // adapter.getPage can reach tabs that are not visible.
            viewPager.setOffscreenPageLimit(4);
            viewPager.setSwipeAble(true);
            viewPager.setAdapter(adapter);
            // The pager creates its pages at its next layout; the chat page gets the handlers then.
            viewPager.post(() -> {
                if (pages != null && pages.size() >= 2 && adapter.getPage(CHAT_FRAGMENT_POSITION) instanceof ChatFragment) {
                    ((ChatFragment) adapter.getPage(CHAT_FRAGMENT_POSITION)).setInputHandlers(messageInputClickHandler, fileNotValidHandler);
                }
            });
            smartTabLayout.setViewPager(viewPager);

            setOnPageChangedListenerForSmartTabLayout();

            // Restores selectedPage when it still exists. For example, selectedPage 3 after the
            // leaderboard is removed (3 pages) is not applied, while selectedPage itself keeps 3.
            if (selectedPage < pages.size()) {
                viewPager.setCurrentItem(selectedPage);
            }
        }
    }

    /**
     * Marks the open-assignments list initialized after a DKT redirect. Any exception, such as one
     * raised while the adapter is not yet built, is printed and ignored.
     */
    protected void setOpenAssignmentsInitializedAfterDktRedirect() {
        try {
            if (adapter.getPage(OPEN_ASSIGNMENTS_FRAGMENT_POSITION) instanceof AssignmentListFragment) {
                ((AssignmentListFragment) adapter.getPage(OPEN_ASSIGNMENTS_FRAGMENT_POSITION)).setInitialized();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * shopScreenActive stops a second call from showing the shop twice. The status bar switches to
     * the shop color when the callback is set.
     */
    @Override
    public void showShop() {
        if (getShop() != null && !shopScreenActive) {
            shopScreenActive = true;
            getShop().showShopScreen(shopContainer);
            if (statusBarColorCallback != null) {
                statusBarColorCallback.changeColor(R.color.shop_bg_start_color);
            }
        }
    }

    /**
     * Obtains the LessonTimer singleton lazily on first use, then starts watching for session
     * restarts.
     */
    public void startLookingForAvailableTimeIfRequired() {
        if (!isFinishing() && lessonTimerAvailable()) {
            if (lessonTimer == null) {
                lessonTimer = LessonTimer_.getInstance_(this);
            }
            startLookingForAvailableTime();
        }
    }

    /**
     * Stops the watch only when the timer applies and has been created.
     */
    public void stopLookingForAvailableTimeIfRequired() {
        if (lessonTimerAvailable()) {
            if (lessonTimer != null) {
                lessonTimer.stopLookingForRestartTimer();
            }
        }
    }
}
