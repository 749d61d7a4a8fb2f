/*
 * Extends SettingsActivity to supply its services, push-related extras, saved camera fields, view
 * and fragment references, and to move many base methods onto the UI thread or a background
 * executor. onCreate registers this activity as a view-change listener under its own notifier,
 * injects singletons and extras, and restores state. It then runs the base onCreate and inflates
 * the settings layout. Inflation triggers onViewChanged, which binds all setting rows, separators,
 * labels and the two embedded fragments before calling setupBase and then init. Overridden work
 * methods return at once and run on a background executor. Overridden display and notify methods
 * are posted to the main thread, so they end up there whichever thread calls them.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.LogOutManager_;
import com.application.xeropan.core.ResourceManager_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.dkt.SessionManager_;
import com.application.xeropan.fragments.SettingsLoginFragment;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.utils.ErrorDialogHelper_;
import com.application.xeropan.utils.GoogleApiManager_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.SettingLinkView;
import com.application.xeropan.views.SettingToggleView;
import com.application.xeropan.views.SettingsHeaderView;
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

/**
 * HasViews gives the notifier a view lookup, OnViewChangedListener receives the post-inflation
 * callback, and BeanHolder keeps one object per class in beans_.
 */
public final class SettingsActivity_
    extends SettingsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Keys read by injectExtras_ and written by IntentBuilder_; both sides must use the same
     * strings for an extra to arrive.
     */
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    public final static String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public final static String NOTCH_HEIGHT_EXTRA = "notchHeight";
    /**
     * Listeners registered into this notifier, which only happens while onCreate has it installed,
     * fire on every setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    /**
     * Delegates to findViewById; the unchecked generic return means a type mismatch surfaces as
     * ClassCastException where the result is cast.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Looks fragments up through the support fragment manager. It only finds fragments the
     * inflated layout or an earlier transaction has added, and returns null otherwise.
     */
    private Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Runs before super.onCreate so the base onCreate already has every injected manager and
     * service, the extras and the restored fields. registerOnViewChangedListener adds to
     * onViewChangedNotifier_ because onCreate swapped it in first.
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
        logOutManager = LogOutManager_.getInstance_(this);
        analyticsManager = AnalyticsManager_.getInstance_(this);
        salesFlowManager = SalesFlowManager_.getInstance_(this);
        resourceManager = ResourceManager_.getInstance_(this);
        googleApiManager = GoogleApiManager_.getInstance_(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Only the four push and notch extras are read. Each is assigned only when present, so absent
     * keys leave the field unchanged, and a null extras bundle changes nothing.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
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
        }
    }

    public static SettingsActivity_.IntentBuilder_ intent(Context context) {
        return new SettingsActivity_.IntentBuilder_(context);
    }

    /**
     * Returns early on a fresh launch, keeping the defaults. Otherwise it reads the two keys that
     * onSaveInstanceState writes; the strings must stay identical on both sides.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    public static SettingsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SettingsActivity_.IntentBuilder_(fragment);
    }

    public static SettingsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SettingsActivity_.IntentBuilder_(fragment);
    }

    /**
     * The current notifier is swapped in for init_ and the base onCreate, then put back before
     * inflation, so later objects do not attach to this activity. setContentView then notifies
     * through the field directly, and onViewChanged still runs after the swap-back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_settings);
    }

    /**
     * Notification follows super so the new views exist when they are bound. A repeated call
     * rebinds every field and reruns setupBase and init.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    /**
     * Extras from the new intent overwrite only the keys it carries; the other fields keep their
     * previous values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Base state is saved first, then the camera fields under the keys that
     * restoreSavedInstanceState_ expects.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("cameraLaunched", cameraLaunched);
        savedInstanceState.putString("currentPhotoPath", currentPhotoPath);
    }

    /**
     * Binds every settings row, header label, separator and container by id. Fields whose id is
     * missing from the layout stay null, and no null checks are made here. Rows and separators are
     * kept as separate fields, so code can show or hide a row together with its divider.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        dailyRoutine = ((SettingLinkView) hasViews.internalFindViewById(R.id.dailyRoutine));
        chooseLanguage = ((SettingLinkView) hasViews.internalFindViewById(R.id.chooseLanguage));
        promotionCode = ((SettingLinkView) hasViews.internalFindViewById(R.id.promotionCode));
        knowledgeBase = ((SettingLinkView) hasViews.internalFindViewById(R.id.knowledgeBase));
        playAudioInSlowMode = ((SettingToggleView) hasViews.internalFindViewById(R.id.playAudioInSlowMode));
        lessonSounds = ((SettingToggleView) hasViews.internalFindViewById(R.id.lessonSounds));
        motivationInTest = ((SettingToggleView) hasViews.internalFindViewById(R.id.motivationInTest));
        optionalAdaptiveTesting = ((SettingToggleView) hasViews.internalFindViewById(R.id.optionalAdaptiveTesting));
        blog = ((SettingLinkView) hasViews.internalFindViewById(R.id.blog));
        facebookShare = ((SettingLinkView) hasViews.internalFindViewById(R.id.facebookShare));
        eMail = ((SettingLinkView) hasViews.internalFindViewById(R.id.eMail));
        mainRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.mainRoot));
        termsAndConditions = ((SettingLinkView) hasViews.internalFindViewById(R.id.termsAndConditions));
        privacyPolicy = ((SettingLinkView) hasViews.internalFindViewById(R.id.privacyPolicy));
        joinToClassroom = ((SettingLinkView) hasViews.internalFindViewById(R.id.joinToClassroom));
        facebookLike = ((SettingLinkView) hasViews.internalFindViewById(R.id.facebookLike));
        questionnaire = ((SettingLinkView) hasViews.internalFindViewById(R.id.questionnaire));
        rateUs = ((SettingLinkView) hasViews.internalFindViewById(R.id.rateUs));
        versionHistory = ((SettingLinkView) hasViews.internalFindViewById(R.id.versionHistory));
        deleteCache = ((SettingLinkView) hasViews.internalFindViewById(R.id.deleteCache));
        logout = ((SettingLinkView) hasViews.internalFindViewById(R.id.logout));
        deleteProfile = ((SettingLinkView) hasViews.internalFindViewById(R.id.deleteProfile));
        settingsFooter = ((TextView) hasViews.internalFindViewById(R.id.settingsFooter));
        emailAddress = ((SettingsHeaderView) hasViews.internalFindViewById(R.id.emailAddress));
        supportHeader = ((SettingsHeaderView) hasViews.internalFindViewById(R.id.supportHeader));
        buildLabel = ((SettingsHeaderView) hasViews.internalFindViewById(R.id.buildLabel));
        userIdLabel = ((SettingsHeaderView) hasViews.internalFindViewById(R.id.userIdLabel));
        versionLabel = ((SettingsHeaderView) hasViews.internalFindViewById(R.id.versionLabel));
        memoryLabel = ((SettingsHeaderView) hasViews.internalFindViewById(R.id.memoryLabel));
        memorySeparator = ((LinearLayout) hasViews.internalFindViewById(R.id.memorySeparator));
        optionalAdaptiveTestingDivider = hasViews.internalFindViewById(R.id.optionalAdaptiveTestingDivider);
        surveySeparator = hasViews.internalFindViewById(R.id.surveySeparator);
        rateUsSeparator = hasViews.internalFindViewById(R.id.rateUsSeparator);
        facebookShareSeparator = hasViews.internalFindViewById(R.id.facebookShareSeparator);
        emailSeparator = hasViews.internalFindViewById(R.id.emailSeparator);
        facebookLikeSeparator = hasViews.internalFindViewById(R.id.facebookLikeSeparator);
        termsAndConditionsSeparator = hasViews.internalFindViewById(R.id.termsAndConditionsSeparator);
        privacyPolicySeparator = hasViews.internalFindViewById(R.id.privacyPolicySeparator);
        deleteProfileSeparator = hasViews.internalFindViewById(R.id.deleteProfileSeparator);
        scrollableRoot = ((ScrollView) hasViews.internalFindViewById(R.id.scrollableRoot));
        loadingView = hasViews.internalFindViewById(R.id.loadingView);
        // The login and title bar fragments are resolved after setContentView has inflated the
        // layout, which is when fragments declared in it are attached.
        loginFragment = ((SettingsLoginFragment) findSupportFragmentById(R.id.loginFragment));
        titleBar = ((TitleBar) findSupportFragmentById(R.id.titleBar));
        // setupBase and init run only after all views and both fragments are assigned, so they can
        // use any of them.
        setupBase();
        init();
    }

    /**
     * Stores by class; putting the same class twice keeps only the later object.
     */
    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Unchecked cast; absent classes give null.
     */
    @Override
    public <T >T getBean(Class<T> beanClass) {
        T result = ((T) beans_.get(beanClass));
        return result;
    }

    /**
     * The base fetchSettings runs on a background executor and the caller does not wait. Any
     * Throwable goes to the default uncaught exception handler.
     */
    @Override
    void fetchSettings() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.fetchSettings();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Posted to the main thread. A call from any thread, including a background task such as
     * fetchSettings, is therefore carried out on the UI thread, after the calling code returns.
     */
    @Override
    void bindSettings() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.bindSettings();
            }

        }
        , 0L);
    }

    /**
     * Posted to the UI thread with no delay; the caller continues before the base logout work
     * starts.
     */
    @Override
    protected void clearUserAndLogOut() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.clearUserAndLogOut();
            }

        }
        , 0L);
    }

    /**
     * The base deleteProfile runs off the main thread and this returns at once. Failures reach the
     * default uncaught exception handler rather than the caller.
     */
    @Override
    protected void deleteProfile() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.deleteProfile();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The Student is captured and passed unchanged to the base method once the posted task runs on
     * the UI thread.
     */
    @Override
    void doOnSuccessFullJoin(final Student student) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.doOnSuccessFullJoin(student);
            }

        }
        , 0L);
    }

    /**
     * UI-thread dispatch for the email-change result, so a background method can call it directly;
     * the profile object is passed through unchanged.
     */
    @Override
    public void notifyEmailChange(final ProfileDTO profileDTO) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.notifyEmailChange(profileDTO);
            }

        }
        , 0L);
    }

    /**
     * Both arguments are captured and handed to the base method on the main thread.
     */
    @Override
    public void notifyOptionWasSet(final String option, final OptionsDTO optionsDTO) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.notifyOptionWasSet(option, optionsDTO);
            }

        }
        , 0L);
    }

    /**
     * Lets a background caller, for example the work started by refreshUser, hand the user over
     * without switching threads itself.
     */
    @Override
    public void notifyRefreshUser(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.notifyRefreshUser(user);
            }

        }
        , 0L);
    }

    /**
     * Background dispatch; the base refreshUser runs on an executor thread and exceptions go to
     * the default handler.
     */
    @Override
    public void refreshUser() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.refreshUser();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Boolean overload, present only on this screen. Like the two callback overloads further down,
     * it runs the base setOption on a background executor and returns immediately.
     */
    @Override
    public void setOption(final String option, final boolean value) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.setOption(option, value);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Posted to the main thread, so it is safe to call from background work.
     */
    @Override
    public void showManualJoinToClassroomPopup() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.showManualJoinToClassroomPopup();
            }

        }
        , 0L);
    }

    /**
     * The email string is captured and handed to the base updateEmail on a background executor
     * thread; the caller gets no return value or exception from it.
     */
    @Override
    public void updateEmail(final String email) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.updateEmail(email);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * UI-posted like the display methods above; the language code is passed through unchanged.
     */
    @Override
    protected void restartApp(final String languageCode) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.restartApp(languageCode);
            }

        }
        , 0L);
    }

    @Override
    public void showDktRedirectScreen() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.showDktRedirectScreen();
            }

        }
        , 0L);
    }

    /**
     * Background dispatch with the callback passed through, so any result is delivered by the base
     * method, not by this wrapper.
     */
    @Override
    public void setOption(final String paramName, final String paramValue, final Callback<OptionsDTO> notifyCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.setOption(paramName, paramValue, notifyCallback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setOption(final String paramName, final int value, final Callback<OptionsDTO> notifyCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.setOption(paramName, value, notifyCallback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Both loading-hide overloads, both show overloads and the push and notification display
     * methods below are posted to the UI thread the same way, with their arguments captured as
     * finals.
     */
    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback callback, final boolean isShowOtherLoadingAfter) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.hideXLoading(callback, isShowOtherLoadingAfter);
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback callback, final boolean isShowOtherLoadingAfter) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.hideFullScreenLoading(callback, isShowOtherLoadingAfter);
            }

        }
        , 0L);
    }

    @Override
    public void showFullScreenLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.showFullScreenLoading();
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.hideFullScreenLoading();
            }

        }
        , 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeAnimDuration, final float transparentBgInterval) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.showFullScreenLoading(fadeAnimDuration, transparentBgInterval);
            }

        }
        , 0L);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.showPushes();
            }

        }
        , 0L);
    }

    @Override
    public void showNotification(final NotificationDTO notifications) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.showNotification(notifications);
            }

        }
        , 0L);
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> notifyCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.endTutorial(notifyCallback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The caller's list instance itself goes to the background task, so later edits by the caller
     * may be visible to the base method.
     */
    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushNotificationIds) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.fetchPushMessages(pushNotificationIds);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Posted to the main thread; the call returns before the base check runs.
     */
    @Override
    public void checkNotifications() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsActivity_.super.checkNotifications();
            }

        }
        , 0L);
    }

    /**
     * Intent builder offering setters for the four keys this screen reads. It remembers at most
     * one source fragment, which decides how startForResult launches.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment;
        private Fragment fragmentSupport;
        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }
        /**
         * The fragment must be attached, because its activity becomes the builder's context.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
            this.fragment = fragment;
        }
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
            this.fragmentSupport = fragment;
        }
        public SettingsActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }
        public SettingsActivity_.IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }
        public SettingsActivity_.IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }
        public SettingsActivity_.IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }
        /**
         * Order: support fragment (no options bundle passed), platform fragment, Activity context,
         * and otherwise a plain startActivity. For example, a builder created from an application
         * Context takes the last branch, so requestCode is unused and no result returns.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }
    }

}
