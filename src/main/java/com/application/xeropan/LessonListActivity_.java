/*
 * Binds LessonListActivity to the framework in the same order as the details screen. Beans,
 * including the sales flow and tooltip managers, are created, extras and saved state are copied
 * into fields, then setting the layout binds the views and the title bar fragment and calls
 * setupBase and init. Saved state here also carries illustrationName and islandRes, so a recreated
 * screen keeps them. scrollOnUI and bindThematicList are queued on the main thread so that callers
 * on any thread reach the base method there, and other base methods are forwarded to the main or a
 * background thread.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.dkt.SessionManager_;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.ThematicDTO;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.modules.tooltip.TooltipManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.shop.view.ProBannerView;
import com.application.xeropan.utils.ErrorDialogHelper_;
import com.application.xeropan.utils.IslandRes;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;
import com.facebook.shimmer.ShimmerFrameLayout;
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
 * The builder targets this subclass, not LessonListActivity.
 */
public final class LessonListActivity_
    extends LessonListActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Keys shared by injectExtras_ and the builder; changing one side without the other drops that
     * extra silently.
     */
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    public final static String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public final static String NOTCH_HEIGHT_EXTRA = "notchHeight";
    public final static String ID_EXTRA = "id";
    public final static String LAST_LESSON_ID_EXTRA = "lastLessonId";
    public final static String ILLUSTRATION_NAME_EXTRA = "illustrationName";
    /**
     * Per-instance notifier, made current during init_ so that the registration lands here; every
     * setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * BeanHolder storage, one entry per class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Support fragment lookup used for the title bar, which is a fragment rather than a view.
     */
    private Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Must run inside onCreate while this activity's notifier is current: beans first, then
     * extras, then saved state.
     */
    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier that onCreate made current.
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
        lessonManager = LessonManager_.getInstance_(this, null);
        // These are the two beans beyond the details screen's set.
        salesFlowManager = SalesFlowManager_.getInstance_(this);
        tooltipManager = TooltipManager_.getInstance_(this, null);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Only present keys are copied; a missing id or lastLessonId leaves the field's current value,
     * which is 0 on first creation.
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
            if (extras_.containsKey(ID_EXTRA)) {
                id = extras_.getInt(ID_EXTRA);
            }
            if (extras_.containsKey(LAST_LESSON_ID_EXTRA)) {
                lastLessonId = extras_.getInt(LAST_LESSON_ID_EXTRA);
            }
            // May be overwritten right after by restoreSavedInstanceState_ (see below).
            if (extras_.containsKey(ILLUSTRATION_NAME_EXTRA)) {
                illustrationName = extras_.getString(ILLUSTRATION_NAME_EXTRA);
            }
        }
    }

    /**
     * Context entry point; startForResult can return a result only if that context is an Activity.
     */
    public static LessonListActivity_.IntentBuilder_ intent(Context context) {
        return new LessonListActivity_.IntentBuilder_(context);
    }

    /**
     * Null on a first start; on recreation the four keys from onSaveInstanceState are read back.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        // Read after injectExtras_, so the saved illustrationName replaces the one from the
        // Intent; a saved null replaces it too.
        illustrationName = savedInstanceState.getString("illustrationName");
        // Cast back from Serializable; a bundle without the key yields null.
        islandRes = ((IslandRes) savedInstanceState.getSerializable("islandRes"));
    }

    /**
     * Fragment entry points; the result goes back to that fragment.
     */
    public static LessonListActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LessonListActivity_.IntentBuilder_(fragment);
    }

    public static LessonListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LessonListActivity_.IntentBuilder_(fragment);
    }

    /**
     * The steps run as notifier swap, setup, base onCreate, notifier restore, then the layout. The
     * base onCreate sees injected beans and extras, and views are bound only after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged through the overridden setContentView below.
        setContentView(R.layout.activity_lesson_list);
    }

    /**
     * Every overload notifies after the base call, so lookups run on the new content.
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
     * A replaced Intent updates the extras fields but does not call init again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Saves four values; each key must match its read in restoreSavedInstanceState_.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("cameraLaunched", cameraLaunched);
        savedInstanceState.putString("currentPhotoPath", currentPhotoPath);
        savedInstanceState.putString("illustrationName", illustrationName);
        savedInstanceState.putSerializable("islandRes", islandRes);
    }

    /**
     * Binds every view field, then the title bar fragment, then calls setupBase and init, so init
     * runs with all of them assigned.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null.
        contentRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.contentRoot));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        mainRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.mainRoot));
        // shopContainer is a RelativeLayout here, while the details screen binds a FrameLayout
        // under the same id name; each cast must match its own layout.
        shopContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.shopContainer));
        lessonsRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.lessonsRecyclerView));
        thematicProBanner = ((ProBannerView) hasViews.internalFindViewById(R.id.thematicProBanner));
        shimmerLayout = ((ShimmerFrameLayout) hasViews.internalFindViewById(R.id.shimmerLayout));
        coinValue = ((TextView) hasViews.internalFindViewById(R.id.coinValue));
        tooltipContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.tooltipContainer));
        // Resolved through the support fragment manager; null if the layout declares no fragment
        // with this id, and the cast assumes a TitleBar.
        titleBar = ((TitleBar) findSupportFragmentById(R.id.titleBar));
        setupBase();
        init();
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Unchecked cast; null when nothing was put for that class.
     */
    @Override
    public <T >T getBean(Class<T> beanClass) {
        T result = ((T) beans_.get(beanClass));
        return result;
    }

    /**
     * Queued on the main thread with no delay, so the scroll happens after this call returns, even
     * when called from the main thread.
     */
    @Override
    public void scrollOnUI(final int finalScrollPosition) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonListActivity_.super.scrollOnUI(finalScrollPosition);
            }

        }
        , 0L);
    }

    /**
     * Same main-thread queuing; thematicDTO is captured as final and bound when the task runs.
     */
    @Override
    protected void bindThematicList(final ThematicDTO thematicDTO) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonListActivity_.super.bindThematicList(thematicDTO);
            }

        }
        , 0L);
    }

    /**
     * restartApp, showDktRedirectScreen and the loading and notification display methods below
     * post to the main thread the same way.
     */
    @Override
    protected void restartApp(final String languageCode) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonListActivity_.super.restartApp(languageCode);
            }

        }
        , 0L);
    }

    @Override
    public void showDktRedirectScreen() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonListActivity_.super.showDktRedirectScreen();
            }

        }
        , 0L);
    }

    /**
     * Runs on a background thread; the caller gets no return value and learns the outcome only
     * through notifyCallback.
     */
    @Override
    public void setOption(final String paramName, final String paramValue, final Callback<OptionsDTO> notifyCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LessonListActivity_.super.setOption(paramName, paramValue, notifyCallback);
                } catch (final Throwable e) {
                    // Throwables go to the default uncaught exception handler so that a failure in
                    // the base call is not swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The int overload, with the same background execution.
     */
    @Override
    public void setOption(final String paramName, final int value, final Callback<OptionsDTO> notifyCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LessonListActivity_.super.setOption(paramName, value, notifyCallback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback callback, final boolean isShowOtherLoadingAfter) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonListActivity_.super.hideXLoading(callback, isShowOtherLoadingAfter);
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback callback, final boolean isShowOtherLoadingAfter) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonListActivity_.super.hideFullScreenLoading(callback, isShowOtherLoadingAfter);
            }

        }
        , 0L);
    }

    @Override
    public void showFullScreenLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonListActivity_.super.showFullScreenLoading();
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonListActivity_.super.hideFullScreenLoading();
            }

        }
        , 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeAnimDuration, final float transparentBgInterval) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonListActivity_.super.showFullScreenLoading(fadeAnimDuration, transparentBgInterval);
            }

        }
        , 0L);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonListActivity_.super.showPushes();
            }

        }
        , 0L);
    }

    @Override
    public void showNotification(final NotificationDTO notifications) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonListActivity_.super.showNotification(notifications);
            }

        }
        , 0L);
    }

    /**
     * Runs in the background like setOption, with the same Throwable handling.
     */
    @Override
    public void endTutorial(final Callback<ProfileDTO> notifyCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LessonListActivity_.super.endTutorial(notifyCallback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Background fetch for the given ids, with the same Throwable handling.
     */
    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushNotificationIds) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LessonListActivity_.super.fetchPushMessages(pushNotificationIds);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * checkNotifications is a main-thread post too, unlike the two background methods just above
     * it.
     */
    @Override
    public void checkNotifications() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonListActivity_.super.checkNotifications();
            }

        }
        , 0L);
    }

    /**
     * Fluent builder for the launch Intent; each setter stores one extra and returns this builder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LessonListActivity_.IntentBuilder_>
    {
        /**
         * Set by the fragment constructors, at most one of the two; startForResult checks the
         * support one first.
         */
        private android.app.Fragment fragment;
        private Fragment fragmentSupport;
        public IntentBuilder_(Context context) {
            super(context, LessonListActivity_.class);
        }
        /**
         * Uses the fragment's activity as the context at construction.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), LessonListActivity_.class);
            this.fragment = fragment;
        }
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LessonListActivity_.class);
            this.fragmentSupport = fragment;
        }
        public LessonListActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }
        public LessonListActivity_.IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }
        public LessonListActivity_.IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }
        public LessonListActivity_.IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }
        /**
         * Writes the "id" key that injectExtras_ copies into the id field.
         */
        public LessonListActivity_.IntentBuilder_ id(int id) {
            return super.extra(ID_EXTRA, id);
        }
        /**
         * Stored as an int; omitting it leaves lastLessonId at 0 on the new screen.
         */
        public LessonListActivity_.IntentBuilder_ lastLessonId(int lastLessonId) {
            return super.extra(LAST_LESSON_ID_EXTRA, lastLessonId);
        }
        /**
         * A null name can be stored; injectExtras_ then copies null because the key is present.
         */
        public LessonListActivity_.IntentBuilder_ illustrationName(String illustrationName) {
            return super.extra(ILLUSTRATION_NAME_EXTRA, illustrationName);
        }
        /**
         * The request code reaches its target only in the fragment and Activity branches.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport != null) {
                // Support fragments receive the result in their own onActivityResult.
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        // ActivityCompat starts the screen for a result with the options bundle
                        // from lastOptions.
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot get results, so the request code is dropped here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the launching context for calls made after the start.
            return new PostActivityStarter(context);
        }
    }

}
