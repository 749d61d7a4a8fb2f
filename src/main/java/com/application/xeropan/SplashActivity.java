package com.application.xeropan;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.ClassCodeParsedEvent;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.dkt.DktRedirectCallback;
import com.application.xeropan.dkt.DktRedirectError;
import com.application.xeropan.dkt.DktRedirectManager;
import com.application.xeropan.dkt.model.DktStateParam;
import com.application.xeropan.fragments.BaseLoginFragment;
import com.application.xeropan.fragments.StartFragment;
import com.application.xeropan.fragments.StartFragment_;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.utils.UiUtils;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * The launcher screen. A stored user goes on to the island screen, a new user (or one who still
 * has to choose a level for a newly learned language) gets the onboarding StartFragment. The open
 * key and its parameters the app was opened with are handed on to the island screen, which acts
 * on them.
 */
@EActivity(R.layout.activity_splash)
public class SplashActivity extends XActivity implements DktRedirectCallback {

    public static final int OPEN_SHOP_KEY = 1;
    public static final int OPEN_INVITE_KEY = 2;
    public static final int OPEN_LESSON_KEY = 3;
    public static final int OPEN_PROFILE_KEY = 4;
    public static final int OPEN_EXPRESSION_LEARNER_KEY = 5;
    public static final int OPEN_FREE_SHOP_ITEMS_KEY = 6;
    public static final int OPEN_START_PRACTICE_KEY = 7;
    public static final int FRIEND_INVITE_KEY = 8;
    public static final int OPEN_PROFILE_NOTIFICATIONS = 9;
    public static final int OPEN_CATALOGUE = 10;
    public static final int OPEN_INVALID_CARD = 11;
    public static final int OPEN_SUBSCRIPTION_SETTINGS = 12;
    public static final int OPEN_LEAGUE = 13;
    public static final int OPEN_CLASSROOM_ASSIGNMENT = 14;
    public static final int OPEN_CLASSROOM_JOIN = 15;
    public static final int OPEN_SHORTCUT_KEY = 16;
    /**
     * The name of each open key in the app's links, at the key's index.
     */
    private static final String[] LINK_NAMES = {"", "shop", "invite", "lesson", "profile", "expressions",
            "free-shop-items", "practice", "friend", "notifications", "catalogue", "invalid-card", "subscription",
            "league", "assignments", "classroom"};
    /**
     * The partner's (DKT's) redirect after an account switch: the app restarts with this action
     * and the class, lesson and assignment as extras.
     */
    public static final String DKT_REDIRECT_ACTION = "com.application.xeropan.DKT_REDIRECT";

    /**
     * Request code of the onboarding lesson StartFragment starts. Its result starts the game.
     */
    public static final int ONBOARDING_LESSON_REQUEST_CODE = 777;

    /**
     * One of the OPEN_* keys, or 0 to just open the island.
     */
    @Extra
    int openKey;
    /**
     * The lesson of OPEN_LESSON_KEY.
     */
    @Extra
    int lessonId;
    @Extra
    LessonType lessonType;
    /**
     * The classroom whose chat is opened once the island is shown.
     */
    @Extra
    String classroomIdToOpen;
    /**
     * In the classroom invitation flow the onboarding keeps its sales screens only when this is
     * set.
     */
    @Extra
    boolean hasToShowSales;

    /**
     * Off while the onboarding shows its pro offer, so coming back to the screen does not skip it.
     */
    private boolean resumeEnabled = true;
    /**
     * Set once the level for a newly learned language is saved, so the pending change no longer
     * holds the user on the onboarding.
     */
    private boolean languageChangeInProgress;
    private boolean startFragmentShown;
    private boolean gameStarted;

    @Bean
    DktRedirectManager dktRedirectManager;

    @AfterViews
    void init() {
        if (startDktRedirect()) {
            return;
        }
        handleLink(getIntent().getData());
        if (hasStoredUser() && !hasToChooseLevel()) {
            startGame(false);
        } else {
            showStartFragment();
            if (isClassroomInvitationFlow()) {
                // The start fragment words its pages for the classroom invitation once it is on.
                new Handler(Looper.getMainLooper()).post(() -> ServiceBus.triggerEvent(new ClassCodeParsedEvent()));
            }
        }
    }

    /**
     * The app's links, https://www.example.com/app/<name>[/<value>]: the name is the open key's
     * (LINK_NAMES), the value the lesson id, the friend's invitation code or the class code (with
     * the class invitation's token as the token parameter), kept in the settings for the screens
     * that act on them.
     */
    private void handleLink(Uri link) {
        List<String> path = link != null ? link.getPathSegments() : null;
        int key = path != null && path.size() > 1 ? Arrays.asList(LINK_NAMES).indexOf(path.get(1)) : -1;
        if (key <= 0) {
            return;
        }
        openKey = key;
        String value = path.size() > 2 ? path.get(2) : null;
        if (key == OPEN_LESSON_KEY && value != null && value.matches("\\d+")) {
            lessonId = Integer.parseInt(value);
        } else if (key == FRIEND_INVITE_KEY) {
            app.getSettings().setInvitationCode(value);
        } else if (key == OPEN_CLASSROOM_JOIN) {
            app.getSettings().setClassRoomCode(value);
            app.getSettings().setInvitationToken(link.getQueryParameter("token"));
        }
    }

    /**
     * Coming back to the onboarding with a stored user who needs no level choice (e.g. after
     * logging in on another screen) goes on to the game, unless the onboarding turned this off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (resumeEnabled && startFragmentShown && hasStoredUser() && !hasToChooseLevel()) {
            startGame(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ONBOARDING_LESSON_REQUEST_CODE) {
            startGame(true);
        } else if (requestCode == DktRedirectManager.IDP_AUTHORIZE_CODE) {
            dktRedirectManager.requestIdpAccessTokenChange(this, data);
        } else if (requestCode == 5554) {
            // Back from the steps of cancelling the old subscription: the partner's account goes on.
            dktRedirectManager.notifyLoggedInAndRestartAppWithCachedUser(this);
        } else if (requestCode == BaseLoginFragment.IDP_REQUEST_CODE || requestCode == StartFragment.PLACEMENT_TEST_REQUEST) {
            // The onboarding starts the partner sign-in and the placement test through this
            // activity: their results go back to the onboarding.
            Fragment start = getSupportFragmentManager().findFragmentById(R.id.startFragmentContainer);
            if (start != null) {
                start.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Opens the island screen with the open key and its parameters and closes the splash. Only
     * the first call has an effect.
     */
    public void startGame(boolean fromOnBoardingLesson) {
        if (gameStarted) {
            return;
        }
        gameStarted = true;
        GameActivity_.intent(this)
                .fromSplashScreen(true)
                .fromOnBoardingLesson(fromOnBoardingLesson)
                .openKey(openKey)
                .lessonId(lessonId)
                .lessonType(lessonType)
                .classRoomIdToOpen(classroomIdToOpen)
                .notificationIdFromPush(notificationIdFromPush)
                .pushNotificationId(pushNotificationId)
                .chatPushId(chatPushId)
                .notchSize(UiUtils.hasNotch(this) ? UiUtils.getNotchHeight(this) : 0)
                .start();
        finish();
    }

    public void setResumeEnabled(boolean resumeEnabled) {
        this.resumeEnabled = resumeEnabled;
    }

    public void setLanguageChangeInProgress(boolean languageChangeInProgress) {
        this.languageChangeInProgress = languageChangeInProgress;
    }

    public boolean isClassroomInvitationFlow() {
        return openKey == OPEN_CLASSROOM_JOIN;
    }

    public boolean isHasToShowSales() {
        return hasToShowSales;
    }

    public void setClassroomIdToOpen(String classroomIdToOpen) {
        this.classroomIdToOpen = classroomIdToOpen;
    }

    /**
     * The back key does what the onboarding's own back arrow does while that arrow is shown and
     * enabled; otherwise it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        Fragment start = getSupportFragmentManager().findFragmentById(R.id.startFragmentContainer);
        View backArrow = start != null && start.getView() != null ? start.getView().findViewById(R.id.backButtonContainer) : null;
        if (start instanceof StartFragment && backArrow != null && backArrow.isShown() && backArrow.isEnabled()) {
            ((StartFragment) start).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The partner's redirect: its link, https://www.example.com/app/dkt with the class_id,
     * lesson_id, dkt_assignment_id and the partner's id_token as parameters, signs the user in
     * through the identity provider first; the app's restart after an account switch
     * (DKT_REDIRECT_ACTION) goes on with the account already chosen. False when the app was not
     * opened for it.
     */
    private boolean startDktRedirect() {
        Uri link = getIntent().getData();
        boolean fromLink = link != null && link.getPathSegments().size() > 1 && "dkt".equals(link.getPathSegments().get(1));
        if (!fromLink && !DKT_REDIRECT_ACTION.equals(getIntent().getAction())) {
            return false;
        }
        String classId = fromLink ? link.getQueryParameter("class_id") : getIntent().getStringExtra("class_id");
        String lessonId = fromLink ? link.getQueryParameter("lesson_id") : getIntent().getStringExtra("lesson_id");
        String assignmentId = fromLink ? link.getQueryParameter("dkt_assignment_id") : getIntent().getStringExtra("dkt_assignment_id");
        boolean toAssignment = classId != null || lessonId != null || assignmentId != null;
        showDktRedirectScreen();
        dktRedirectManager.bind(classId, lessonId, assignmentId,
                toAssignment ? DktStateParam.DKT_REDIRECT_TO_ASSIGNMENT : DktStateParam.DKT_REDIRECT, this);
        if (fromLink) {
            String idToken = link.getQueryParameter("id_token");
            dktRedirectManager.authorizeIdpToken(idToken != null ? idToken : "", this);
        } else {
            dktRedirectManager.fetchLessonAndClassForRedirect();
        }
        return true;
    }

    @Override
    public void onRedirectToIsland() {
        hideDktRedirectView();
        startGame(false);
    }

    @Override
    public void onRedirectToOnboarding() {
        hideDktRedirectView();
        showStartFragment();
    }

    /**
     * The island, the class and the assignment's lesson open on top of each other, so back leads
     * from the lesson to its class and to the island.
     */
    @Override
    public void onRedirectToLessonWithoutOnboarding(LessonDTO lesson, ClassRoomDTO classRoom, String assignmentId) {
        hideDktRedirectView();
        startGame(false);
        if (classRoom != null) {
            ClassRoomPagerActivity_.intent(this).classRoom(classRoom).fromDktRedirect(true).start();
        }
        if (lesson != null) {
            LessonDetailsActivity_.intent(this).lessonId(lesson.getId()).lessonType(lesson.getLessonType())
                    .lessonName(lesson.getName()).assignmentId(assignmentId)
                    .classRoomCode(classRoom != null ? classRoom.getCode() : null).start();
        }
    }

    /**
     * A new user goes through the onboarding first (signing in pinned them to the class).
     */
    @Override
    public void onRedirectToLessonWithOnboarding(LessonDTO lesson, ClassRoomDTO classRoom, String assignmentId) {
        hideDktRedirectView();
        showStartFragment();
    }

    /**
     * A failed or cancelled sign-in leaves the app as a plain start would.
     */
    @Override
    public void onError(DktRedirectError error) {
        hideDktRedirectView();
        if (hasStoredUser() && !hasToChooseLevel()) {
            startGame(false);
        } else {
            showStartFragment();
        }
    }

    private void showStartFragment() {
        startFragmentShown = true;
        getSupportFragmentManager().beginTransaction()
                // After a change to a language without progress, the level of the new language is asked.
                .replace(R.id.startFragmentContainer, StartFragment_.builder().stateParam(hasStoredUser() && hasToChooseLevel() ? StartFragment.State.LEVEL : null).build())
                .commitAllowingStateLoss();
    }

    private boolean hasStoredUser() {
        UserDTO user = app.getSignedInUser();
        return user != null && user.isValid();
    }

    private boolean hasToChooseLevel() {
        return !languageChangeInProgress && app.getSettings().needShowLevelChooserForPendingLearnedLanguageChange();
    }
}
