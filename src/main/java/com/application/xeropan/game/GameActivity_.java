/*
 * Extends GameActivity by wiring singletons, intent extras, saved state and views before the
 * parent's code uses them, and by moving a set of the parent's methods onto a background thread or
 * the main thread. onCreate installs this activity's notifier, and init_ fetches the singletons,
 * reads the extras and restores three saved fields, all before super.onCreate.
 * setContentView(activity_island) then triggers onViewChanged, which binds the views and runs
 * setupBase, setupIslandScreen and init in that order. Each overridden method either wraps the
 * super call in a BackgroundExecutor task or posts it with UiThreadExecutor. IntentBuilder_ writes
 * the same extra keys that injectExtras_ reads.
 */
package com.application.xeropan.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.dkt.SessionManager_;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.utils.ErrorDialogHelper_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.ux.hud.BottomBarView;
import com.application.xeropan.views.PulseLoadingView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import retrofit.Callback;

public final class GameActivity_
    extends GameActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_ and injectExtras_; renaming a key on one side only means
     * the value is silently never read.
     */
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    public final static String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public final static String NOTCH_HEIGHT_EXTRA = "notchHeight";
    public final static String NOTCH_SIZE_EXTRA = "notchSize";
    public final static String FROM_SPLASH_SCREEN_EXTRA = "fromSplashScreen";
    public final static String LESSON_TYPE_EXTRA = "lessonType";
    public final static String LESSON_ID_EXTRA = "lessonId";
    public final static String OPEN_KEY_EXTRA = "openKey";
    public final static String FROM_ON_BOARDING_LESSON_EXTRA = "fromOnBoardingLesson";
    public final static String IS_SHOW_LOGIN_EXTRA = "isShowLogin";
    public final static String CLASS_ROOM_ID_TO_OPEN_EXTRA = "classRoomIdToOpen";
    /**
     * This notifier is the one onViewChanged is registered on in init_; setContentView fires it
     * directly.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Searches the window content, so it finds nothing before setContentView has run.
        return super.findViewById(id);
    }

    /**
     * Every step here runs before super.onCreate, so the parent's onCreate already has its
     * singletons, extras and restored state.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        sessionManager = SessionManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        notificationHelper = NotificationHelper_.getInstance_(this);
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(this);
        classRoomChatService = ClassRoomChatWebServerService_.getInstance_(this);
        errorDialogHelper = ErrorDialogHelper_.getInstance_(this, null);
        userActionManager = UserActionManager_.getInstance_(this);
        salesFlowManager = SalesFlowManager_.getInstance_(this);
        lessonManager = LessonManager_.getInstance_(this, null);
        // Extras are read before the saved state is restored; the two touch separate fields, so
        // neither overwrites the other.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void injectExtras_() {
        // An intent with no extras leaves every field at its existing value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is checked with containsKey, so an absent extra does not overwrite the
            // field with 0 or false. For example, an intent carrying only lessonId 5 sets lessonId
            // to 5 and leaves openKey untouched.
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                notificationIdFromPush = extras_.getInt(NOTIFICATION_ID_FROM_PUSH_EXTRA);
            }
            if (extras_.containsKey(CHAT_PUSH_ID_EXTRA)) {
                chatPushId = extras_.getInt(CHAT_PUSH_ID_EXTRA);
            }
            if (extras_.containsKey(PUSH_NOTIFICATION_ID_EXTRA)) {
                pushNotificationId = extras_.getInt(PUSH_NOTIFICATION_ID_EXTRA);
            }
            if (extras_.containsKey(NOTCH_HEIGHT_EXTRA)) {
                notchHeight = extras_.getInt(NOTCH_HEIGHT_EXTRA);
            }
            if (extras_.containsKey(NOTCH_SIZE_EXTRA)) {
                notchSize = extras_.getInt(NOTCH_SIZE_EXTRA);
            }
            if (extras_.containsKey(FROM_SPLASH_SCREEN_EXTRA)) {
                fromSplashScreen = extras_.getBoolean(FROM_SPLASH_SCREEN_EXTRA);
            }
            if (extras_.containsKey(LESSON_TYPE_EXTRA)) {
                // A value under this key that is not a LessonType makes the cast throw
                // ClassCastException.
                lessonType = ((LessonType) extras_.getSerializable(LESSON_TYPE_EXTRA));
            }
            if (extras_.containsKey(LESSON_ID_EXTRA)) {
                lessonId = extras_.getInt(LESSON_ID_EXTRA);
            }
            if (extras_.containsKey(OPEN_KEY_EXTRA)) {
                openKey = extras_.getInt(OPEN_KEY_EXTRA);
            }
            if (extras_.containsKey(FROM_ON_BOARDING_LESSON_EXTRA)) {
                fromOnBoardingLesson = extras_.getBoolean(FROM_ON_BOARDING_LESSON_EXTRA);
            }
            if (extras_.containsKey(IS_SHOW_LOGIN_EXTRA)) {
                isShowLogin = extras_.getBoolean(IS_SHOW_LOGIN_EXTRA);
            }
            if (extras_.containsKey(CLASS_ROOM_ID_TO_OPEN_EXTRA)) {
                classRoomIdToOpen = extras_.getString(CLASS_ROOM_ID_TO_OPEN_EXTRA);
            }
        }
    }

    public static GameActivity_.IntentBuilder_ intent(Context context) {
        return new GameActivity_.IntentBuilder_(context);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first start there is nothing to restore, so the three fields keep their initial
        // values.
        if (savedInstanceState == null) {
            return ;
        }
        // These keys must match the ones written in onSaveInstanceState; a missing key yields
        // false, null or 0.
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        selectedLevel = savedInstanceState.getInt("selectedLevel");
    }

    /**
     * Overload for framework fragments. The builder takes its context from the fragment's activity
     * and can start the screen for a result through the fragment.
     */
    public static GameActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GameActivity_.IntentBuilder_(fragment);
    }

    /**
     * Same as the framework-fragment overload, for support-library fragments.
     */
    public static GameActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new GameActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The notifier is restored before the layout is set. That still works because
        // setContentView fires the instance field onViewChangedNotifier_ directly, so view binding
        // and the setup calls run after super.onCreate has finished.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_island);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies. Setting content again rebinds every view and
        // repeats setupBase, setupIslandScreen and init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras are re-read from the new intent, but keys it lacks keep their old values. For
        // example, a new intent with only openKey 3 changes openKey and leaves lessonId as before.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The parent saves first; these three keys are the ones read back in
        // restoreSavedInstanceState_.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("cameraLaunched", cameraLaunched);
        savedInstanceState.putString("currentPhotoPath", currentPhotoPath);
        savedInstanceState.putInt("selectedLevel", selectedLevel);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All views are bound before the setup calls, because setupIslandScreen uses viewPager,
        // levelChooserContainer and shopContainer right away.
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        bottomBar = ((BottomBarView) hasViews.internalFindViewById(R.id.bottomBar));
        profileBadge = ((View) hasViews.internalFindViewById(R.id.profileBadge));
        levelChooserContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.levelChooserContainer));
        shopContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.shopContainer));
        blockerContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.blockerContainer));
        launchIslandLoadingView = ((View) hasViews.internalFindViewById(R.id.launchIslandLoadingView));
        bottomNavBarMask = ((FrameLayout) hasViews.internalFindViewById(R.id.bottomNavBarMask));
        clickTrap = ((FrameLayout) hasViews.internalFindViewById(R.id.clickTrap));
        // setupBase runs first, then setupIslandScreen, which builds the pager, calls showIsland
        // and may start the shop, and then init.
        setupBase();
        setupIslandScreen();
        init();
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Returns null for a class that was never stored with putBean.
     */
    @Override
    public <T >T getBean(Class<T> beanClass) {
        T result = ((T) beans_.get(beanClass));
        return result;
    }

    /**
     * Returns at once; the parent's method runs later on a BackgroundExecutor thread, queued with
     * no delay and no id or serial.
     */
    @Override
    void startJoinRequest(final ClassRoomDTO classRoom) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    GameActivity_.super.startJoinRequest(classRoom);
                } catch (final Throwable e) {
                    // A failure on the background thread goes to the default uncaught-exception
                    // handler, so it is reported like a crash instead of being lost with the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Opening an island runs off the main thread, so the caller cannot rely on it having finished
     * when this returns.
     */
    @Override
    protected void openIsland(final int oldIslandId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    GameActivity_.super.openIsland(oldIslandId);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The parent's method is posted to the main thread with no delay. This call returns before it
     * runs, even when made on the main thread.
     */
    @Override
    public void showNotEnoughStarsForJumpPopUp(final int neededStars, final int newIslandId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.showNotEnoughStarsForJumpPopUp(neededStars, newIslandId);
            }

        }
        , 0L);
    }

    /**
     * Posted to the main thread like the other pop-up methods, so it runs after any tasks already
     * queued there.
     */
    @Override
    public void showLevelJumpPopUp() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.showLevelJumpPopUp();
            }

        }
        , 0L);
    }

    @Override
    public void showJumpPopUpWithProOption(final int neededStarsForProJump, final int newIslandId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.showJumpPopUpWithProOption(neededStarsForProJump, newIslandId);
            }

        }
        , 0L);
    }

    /**
     * Runs on the main thread regardless of the thread that reports the join, such as a background
     * task from startJoinRequest.
     */
    @Override
    void doOnSuccessFullJoin(final Student user, final ClassRoomDTO classRoom) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.doOnSuccessFullJoin(user, classRoom);
            }

        }
        , 0L);
    }

    /**
     * Posted, so code after a call to exit() still runs before the parent's exit does.
     */
    @Override
    public void exit() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.exit();
            }

        }
        , 0L);
    }

    /**
     * The arguments are captured as they are at call time and handed unchanged to the parent on
     * the main thread.
     */
    @Override
    void updateIslandItem(final ClassRoomDTO classRoom, final int pos, final int totalUnreadCount) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.updateIslandItem(classRoom, pos, totalUnreadCount);
            }

        }
        , 0L);
    }

    /**
     * Level-up and jump are posted to the main thread; tasks posted with the same zero delay run
     * in the order they were posted.
     */
    @Override
    protected void performIslandLevelUpWithoutMonster(final int newIslandId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.performIslandLevelUpWithoutMonster(newIslandId);
            }

        }
        , 0L);
    }

    @Override
    protected void performIslandJump(final int newIslandId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.performIslandJump(newIslandId);
            }

        }
        , 0L);
    }

    /**
     * Binding the island always happens on the main thread, so it can be called from the
     * background work of openIsland.
     */
    @Override
    void bind(final int currentIsland, final IslandDTO islandDTO) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.bind(currentIsland, islandDTO);
            }

        }
        , 0L);
    }

    /**
     * Runs the lookup for the invitation code on a background thread.
     */
    @Override
    void getProfileForFriendInvitation(final String invitationCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    GameActivity_.super.getProfileForFriendInvitation(invitationCode);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Background task per class room and list position; the result is applied separately by
     * updateIslandItem on the main thread.
     */
    @Override
    void getUnreadMessageByClassId(final ClassRoomDTO classRoom, final int pos) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    GameActivity_.super.getUnreadMessageByClassId(classRoom, pos);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fetched on a background thread; any failure goes to the uncaught-exception handler like the
     * other background methods.
     */
    @Override
    public void getProfile(final Student user, final ClassRoomDTO classRoom) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    GameActivity_.super.getProfile(user, classRoom);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The join pop-up is shown on the main thread, so it can be requested from
     * handleClassroomJoin's background task.
     */
    @Override
    void showClassroomJoinPopup(final ClassRoomDTO classRoomDTO) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.showClassroomJoinPopup(classRoomDTO);
            }

        }
        , 0L);
    }

    /**
     * The join check runs on a background thread.
     */
    @Override
    void handleClassroomJoin(final boolean showPopup, final String codeFromFragment) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    GameActivity_.super.handleClassroomJoin(showPopup, codeFromFragment);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Posted to the main thread, so the restart happens after the caller returns.
     */
    @Override
    protected void restartApp(final String languageCode) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.restartApp(languageCode);
            }

        }
        , 0L);
    }

    /**
     * Posted to the main thread like the other screen changes here.
     */
    @Override
    public void showDktRedirectScreen() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.showDktRedirectScreen();
            }

        }
        , 0L);
    }

    /**
     * Both setOption overloads send on a background thread; notifyCallback is passed through
     * unchanged to the parent.
     */
    @Override
    public void setOption(final String paramName, final String paramValue, final Callback<OptionsDTO> notifyCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    GameActivity_.super.setOption(paramName, paramValue, notifyCallback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * int variant of the option update, with the same background handling.
     */
    @Override
    public void setOption(final String paramName, final int value, final Callback<OptionsDTO> notifyCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    GameActivity_.super.setOption(paramName, value, notifyCallback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * All loading show and hide calls are posted to the main thread with zero delay, so they take
     * effect in the order they were made.
     */
    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback callback, final boolean isShowOtherLoadingAfter) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.hideXLoading(callback, isShowOtherLoadingAfter);
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback callback, final boolean isShowOtherLoadingAfter) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.hideFullScreenLoading(callback, isShowOtherLoadingAfter);
            }

        }
        , 0L);
    }

    /**
     * The overload without arguments is posted separately from the one with fade parameters; each
     * runs its own parent method.
     */
    @Override
    public void showFullScreenLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.showFullScreenLoading();
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.hideFullScreenLoading();
            }

        }
        , 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeAnimDuration, final float transparentBgInterval) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.showFullScreenLoading(fadeAnimDuration, transparentBgInterval);
            }

        }
        , 0L);
    }

    /**
     * Posted to the main thread.
     */
    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.showPushes();
            }

        }
        , 0L);
    }

    /**
     * The DTO is handed to the parent on the main thread.
     */
    @Override
    public void showNotification(final NotificationDTO notifications) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.showNotification(notifications);
            }

        }
        , 0L);
    }

    /**
     * Runs on a background thread; notifyCallback is given to the parent unchanged.
     */
    @Override
    public void endTutorial(final Callback<ProfileDTO> notifyCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    GameActivity_.super.endTutorial(notifyCallback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The list is passed by reference and not copied, so changes the caller makes before the task
     * runs are seen by the task.
     */
    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushNotificationIds) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    GameActivity_.super.fetchPushMessages(pushNotificationIds);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Posted to the main thread.
     */
    @Override
    public void checkNotifications() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GameActivity_.super.checkNotifications();
            }

        }
        , 0L);
    }

    /**
     * Builds the intent for GameActivity_ and starts it from a context, a framework fragment or a
     * support fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GameActivity_.IntentBuilder_>
    {
        /**
         * At most one of the two fragment fields is set, depending on the constructor used; both
         * stay null for the Context constructor.
         */
        private android.app.Fragment fragment;
        private Fragment fragmentSupport;
        public IntentBuilder_(Context context) {
            super(context, GameActivity_.class);
        }
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), GameActivity_.class);
            this.fragment = fragment;
        }
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), GameActivity_.class);
            this.fragmentSupport = fragment;
        }
        /**
         * Each setter stores its value under the key injectExtras_ reads and returns the builder
         * for chaining.
         */
        public GameActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }
        public GameActivity_.IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }
        public GameActivity_.IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }
        public GameActivity_.IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }
        public GameActivity_.IntentBuilder_ notchSize(int notchSize) {
            return super.extra(NOTCH_SIZE_EXTRA, notchSize);
        }
        public GameActivity_.IntentBuilder_ fromSplashScreen(boolean fromSplashScreen) {
            return super.extra(FROM_SPLASH_SCREEN_EXTRA, fromSplashScreen);
        }
        /**
         * The cast selects the Serializable overload of extra, matching getSerializable in
         * injectExtras_.
         */
        public GameActivity_.IntentBuilder_ lessonType(LessonType lessonType) {
            return super.extra(LESSON_TYPE_EXTRA, (java.io.Serializable) lessonType);
        }
        public GameActivity_.IntentBuilder_ lessonId(int lessonId) {
            return super.extra(LESSON_ID_EXTRA, lessonId);
        }
        public GameActivity_.IntentBuilder_ openKey(int openKey) {
            return super.extra(OPEN_KEY_EXTRA, openKey);
        }
        public GameActivity_.IntentBuilder_ fromOnBoardingLesson(boolean fromOnBoardingLesson) {
            return super.extra(FROM_ON_BOARDING_LESSON_EXTRA, fromOnBoardingLesson);
        }
        public GameActivity_.IntentBuilder_ isShowLogin(boolean isShowLogin) {
            return super.extra(IS_SHOW_LOGIN_EXTRA, isShowLogin);
        }
        public GameActivity_.IntentBuilder_ classRoomIdToOpen(String classRoomIdToOpen) {
            return super.extra(CLASS_ROOM_ID_TO_OPEN_EXTRA, classRoomIdToOpen);
        }
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment wins, then a framework fragment, then an Activity context, so the
            // result goes to whoever started the screen.
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Only an Activity can receive a result. From any other context the screen is
                    // started plainly and requestCode is unused; for example, starting from an
                    // application context with code 7 gets no result.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned whichever branch started the screen, wrapping the builder's context.
            return new PostActivityStarter(context);
        }
    }

}
