/*
 * Binds LessonDetailsActivity to the framework: it creates the beans, copies Intent extras into
 * the annotated fields, restores saved camera state, finds the views and wires the start button,
 * then calls setupBase and init. onCreate runs this setup before the base onCreate and sets the
 * layout after it, so setContentView triggers onViewChanged with every field already filled.
 * Several base methods are overridden to queue the base call on the main thread or run it on a
 * background thread. IntentBuilder_ writes the same extra keys that injectExtras_ reads and
 * launches the screen from an activity, a platform fragment or a support fragment.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.dkt.SessionManager_;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.ErrorDialogHelper_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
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

/**
 * The builder below targets this subclass, not LessonDetailsActivity.
 */
public final class LessonDetailsActivity_
    extends LessonDetailsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by injectExtras_ and IntentBuilder_. Some values differ from the field
     * names, so callers should use these constants rather than literal strings.
     */
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    public final static String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public final static String NOTCH_HEIGHT_EXTRA = "notchHeight";
    public final static String LESSON_ID_EXTRA = "lessonId";
    public final static String LESSON_TYPE_EXTRA = "lessonType";
    public final static String LESSON_NAME_EXTRA = "lessonName";
    public final static String LESSON_COMPLETED_EXTRA = "lessonCompleted";
    public final static String LESSON_LOCKED_EXTRA = "lessonLocked";
    public final static String PARENT_REQUEST_CODE_EXTRA = "parentRequestCode";
    public final static String THEMATIC_ID_EXTRA = "thematicId";
    public final static String ASSIGNMENT_ID_EXTRA = "assignmentId";
    public final static String CLASS_ROOM_CODE_EXTRA = "classRoomCode";
    public final static String SHOW_CLASS_MATES_RESULTS_EXTRA = "showClassMatesResults";
    public final static String EXPRESSION_LEARNER_LESSON_ID_FOR_CHATBOT_EXTRA = "expressionLearnerLessonIdForChatbot";
    public final static String SHOW_SOLVE_PREV_LESSONS_POPUP_EXTRA = "showSolvePrevLessonsPopup";
    /**
     * Per-instance notifier. onCreate makes it the current one so that init_ registers this
     * activity on it, and every setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean map for BeanHolder, keyed by class, so there is one bean per class; a later putBean
     * with the same class replaces the earlier one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    /**
     * Lookup used by onViewChanged; it returns null for an id missing from the current layout.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Must run while onViewChangedNotifier_ is the current notifier, which onCreate ensures; the
     * beans are assigned before extras and saved state are read.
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
        lessonManager = LessonManager_.getInstance_(this, null);
        // Extras come before saved state, so restored fields would win if both carried a value;
        // the two sets here do not overlap.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Copies only keys that are present, so an absent extra leaves its field at the previous
     * value, which on first run is the Java default (0, false or null).
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // getExtras returns null for an Intent with no extras, in which case no field changes.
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
            // A missing lessonId leaves 0, which is then sent to getLesson as is.
            if (extras_.containsKey(LESSON_ID_EXTRA)) {
                lessonId = extras_.getInt(LESSON_ID_EXTRA);
            }
            if (extras_.containsKey(LESSON_TYPE_EXTRA)) {
                // The lesson type travels as a Serializable and is cast back; a value of another
                // type under this key would throw ClassCastException.
                lessonType = ((LessonType) extras_.getSerializable(LESSON_TYPE_EXTRA));
            }
            if (extras_.containsKey(LESSON_NAME_EXTRA)) {
                lessonName = extras_.getString(LESSON_NAME_EXTRA);
            }
            if (extras_.containsKey(LESSON_COMPLETED_EXTRA)) {
                lessonCompleted = extras_.getBoolean(LESSON_COMPLETED_EXTRA);
            }
            if (extras_.containsKey(LESSON_LOCKED_EXTRA)) {
                lessonLocked = extras_.getBoolean(LESSON_LOCKED_EXTRA);
            }
            if (extras_.containsKey(PARENT_REQUEST_CODE_EXTRA)) {
                parentRequestCode = extras_.getInt(PARENT_REQUEST_CODE_EXTRA);
            }
            if (extras_.containsKey(THEMATIC_ID_EXTRA)) {
                thematicId = extras_.getInt(THEMATIC_ID_EXTRA);
            }
            if (extras_.containsKey(ASSIGNMENT_ID_EXTRA)) {
                // assignmentId stays null unless passed, which keeps the assignment note out of
                // init.
                assignmentId = extras_.getString(ASSIGNMENT_ID_EXTRA);
            }
            if (extras_.containsKey(CLASS_ROOM_CODE_EXTRA)) {
                classRoomCode = extras_.getString(CLASS_ROOM_CODE_EXTRA);
            }
            if (extras_.containsKey(SHOW_CLASS_MATES_RESULTS_EXTRA)) {
                showClassMatesResults = extras_.getBoolean(SHOW_CLASS_MATES_RESULTS_EXTRA);
            }
            if (extras_.containsKey(EXPRESSION_LEARNER_LESSON_ID_FOR_CHATBOT_EXTRA)) {
                expressionLearnerLessonIdForChatbot = extras_.getInt(EXPRESSION_LEARNER_LESSON_ID_FOR_CHATBOT_EXTRA);
            }
            if (extras_.containsKey(SHOW_SOLVE_PREV_LESSONS_POPUP_EXTRA)) {
                showSolvePrevLessonsPopup = extras_.getBoolean(SHOW_SOLVE_PREV_LESSONS_POPUP_EXTRA);
            }
        }
    }

    /**
     * Entry point for building a launch Intent from any Context; results only come back if that
     * context is an Activity (see startForResult).
     */
    public static LessonDetailsActivity_.IntentBuilder_ intent(Context context) {
        return new LessonDetailsActivity_.IntentBuilder_(context);
    }

    /**
     * Null on a fresh start, so nothing is read; after recreation the keys written by
     * onSaveInstanceState are read back.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // getBoolean gives false and getString gives null when a key is missing from the bundle.
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    /**
     * Platform fragment variant; results are delivered to that fragment.
     */
    public static LessonDetailsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LessonDetailsActivity_.IntentBuilder_(fragment);
    }

    /**
     * Support fragment variant; startForResult prefers this one when set.
     */
    public static LessonDetailsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LessonDetailsActivity_.IntentBuilder_(fragment);
    }

    /**
     * The order is required: swap in this instance's notifier, inject beans and extras, let the
     * base onCreate run, put the previous notifier back, then set the layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, kept so it can be restored below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs with beans and extras already in place, so base setup can use them.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged, which binds views and calls init.
        setContentView(R.layout.activity_lesson_details);
    }

    /**
     * Each setContentView overload notifies after the base call, so views are looked up in the
     * newly set content.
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
     * Re-reads extras for a replaced Intent. init is not run again, so views already filled keep
     * showing the old values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Writes the two keys that restoreSavedInstanceState_ reads; adding a saved field needs a
     * matching entry in both.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("cameraLaunched", cameraLaunched);
        savedInstanceState.putString("currentPhotoPath", currentPhotoPath);
    }

    /**
     * Called through the notifier after a content view is set. It binds views, then calls
     * setupBase before init so that base setup happens first.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume the layout uses these view types; a different type under the same id
        // throws ClassCastException.
        lessonTitle = ((TextView) hasViews.internalFindViewById(R.id.lessonTitle));
        lessonState = ((TextView) hasViews.internalFindViewById(R.id.lessonState));
        lessonDetails = ((TextView) hasViews.internalFindViewById(R.id.lessonDetails));
        startLessonButton = ((View) hasViews.internalFindViewById(R.id.startLessonButton));
        shopContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.shopContainer));
        {
            // The start button is looked up again for the listener. The null check skips wiring
            // when the layout has no such id, and in that case the field itself stays null.
            View view = hasViews.internalFindViewById(R.id.startLessonButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
        
                    @Override
                    public void onClick(View view) {
                        // Routes clicks to startLessonClicked, the @Click method of the parent.
                        LessonDetailsActivity_.this.startLessonClicked();
                    }
        
                });
            }
        }
        setupBase();
        // init reads the extras and the bound views, so both must be in place by this point.
        init();
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        // Unchecked cast; null when no bean of that class was put.
        T result = ((T) beans_.get(beanClass));
        return result;
    }

    /**
     * Queued on the main thread with no delay, so the base method runs after this call returns,
     * even when called from the main thread.
     */
    @Override
    protected void restartApp(final String languageCode) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonDetailsActivity_.super.restartApp(languageCode);
            }

        }
        , 0L);
    }

    /**
     * Same main-thread queuing as restartApp.
     */
    @Override
    public void showDktRedirectScreen() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonDetailsActivity_.super.showDktRedirectScreen();
            }

        }
        , 0L);
    }

    /**
     * Runs the base call on a background thread; the caller returns at once and sees the outcome
     * only through notifyCallback.
     */
    @Override
    public void setOption(final String paramName, final String paramValue, final Callback<OptionsDTO> notifyCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LessonDetailsActivity_.super.setOption(paramName, paramValue, notifyCallback);
                } catch (final Throwable e) {
                    // A Throwable from the base call is handed to the default uncaught exception
                    // handler instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The int-valued variant, with the same background execution and error handling.
     */
    @Override
    public void setOption(final String paramName, final int value, final Callback<OptionsDTO> notifyCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LessonDetailsActivity_.super.setOption(paramName, value, notifyCallback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The loading overlays, showPushes, showNotification and checkNotifications queue their base
     * call on the main thread like restartApp.
     */
    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback callback, final boolean isShowOtherLoadingAfter) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonDetailsActivity_.super.hideXLoading(callback, isShowOtherLoadingAfter);
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback callback, final boolean isShowOtherLoadingAfter) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonDetailsActivity_.super.hideFullScreenLoading(callback, isShowOtherLoadingAfter);
            }

        }
        , 0L);
    }

    @Override
    public void showFullScreenLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonDetailsActivity_.super.showFullScreenLoading();
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonDetailsActivity_.super.hideFullScreenLoading();
            }

        }
        , 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeAnimDuration, final float transparentBgInterval) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonDetailsActivity_.super.showFullScreenLoading(fadeAnimDuration, transparentBgInterval);
            }

        }
        , 0L);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonDetailsActivity_.super.showPushes();
            }

        }
        , 0L);
    }

    @Override
    public void showNotification(final NotificationDTO notifications) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonDetailsActivity_.super.showNotification(notifications);
            }

        }
        , 0L);
    }

    /**
     * Runs in the background like setOption; the result reaches the caller only through
     * notifyCallback.
     */
    @Override
    public void endTutorial(final Callback<ProfileDTO> notifyCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LessonDetailsActivity_.super.endTutorial(notifyCallback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Runs on a background thread with the same Throwable handling.
     */
    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushNotificationIds) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LessonDetailsActivity_.super.fetchPushMessages(pushNotificationIds);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void checkNotifications() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonDetailsActivity_.super.checkNotifications();
            }

        }
        , 0L);
    }

    /**
     * Builds the launch Intent; each setter below stores one extra under the key injectExtras_
     * reads and returns the builder for chaining.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LessonDetailsActivity_.IntentBuilder_>
    {
        /**
         * At most one of the two fragment fields is set, by whichever constructor is used; if both
         * are null, the screen is launched from the context.
         */
        private android.app.Fragment fragment;
        private Fragment fragmentSupport;
        public IntentBuilder_(Context context) {
            super(context, LessonDetailsActivity_.class);
        }
        /**
         * The context is the fragment's activity, taken at construction time.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), LessonDetailsActivity_.class);
            this.fragment = fragment;
        }
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LessonDetailsActivity_.class);
            this.fragmentSupport = fragment;
        }
        /**
         * The first four setters write extras whose fields are declared above
         * LessonDetailsActivity, in its base class.
         */
        public LessonDetailsActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }
        public LessonDetailsActivity_.IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }
        public LessonDetailsActivity_.IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }
        public LessonDetailsActivity_.IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }
        public LessonDetailsActivity_.IntentBuilder_ lessonId(int lessonId) {
            return super.extra(LESSON_ID_EXTRA, lessonId);
        }
        /**
         * Cast to Serializable so that the Serializable overload of extra is chosen, matching
         * getSerializable on the reading side.
         */
        public LessonDetailsActivity_.IntentBuilder_ lessonType(LessonType lessonType) {
            return super.extra(LESSON_TYPE_EXTRA, (java.io.Serializable) lessonType);
        }
        public LessonDetailsActivity_.IntentBuilder_ lessonName(String lessonName) {
            return super.extra(LESSON_NAME_EXTRA, lessonName);
        }
        public LessonDetailsActivity_.IntentBuilder_ lessonCompleted(boolean lessonCompleted) {
            return super.extra(LESSON_COMPLETED_EXTRA, lessonCompleted);
        }
        public LessonDetailsActivity_.IntentBuilder_ lessonLocked(boolean lessonLocked) {
            return super.extra(LESSON_LOCKED_EXTRA, lessonLocked);
        }
        /**
         * Leaving this out makes parentRequestCode 0 on the screen, which suppresses the close
         * event.
         */
        public LessonDetailsActivity_.IntentBuilder_ parentRequestCode(int parentRequestCode) {
            return super.extra(PARENT_REQUEST_CODE_EXTRA, parentRequestCode);
        }
        public LessonDetailsActivity_.IntentBuilder_ thematicId(int thematicId) {
            return super.extra(THEMATIC_ID_EXTRA, thematicId);
        }
        public LessonDetailsActivity_.IntentBuilder_ assignmentId(String assignmentId) {
            return super.extra(ASSIGNMENT_ID_EXTRA, assignmentId);
        }
        public LessonDetailsActivity_.IntentBuilder_ classRoomCode(String classRoomCode) {
            return super.extra(CLASS_ROOM_CODE_EXTRA, classRoomCode);
        }
        public LessonDetailsActivity_.IntentBuilder_ showClassMatesResults(boolean showClassMatesResults) {
            return super.extra(SHOW_CLASS_MATES_RESULTS_EXTRA, showClassMatesResults);
        }
        public LessonDetailsActivity_.IntentBuilder_ expressionLearnerLessonIdForChatbot(int expressionLearnerLessonIdForChatbot) {
            return super.extra(EXPRESSION_LEARNER_LESSON_ID_FOR_CHATBOT_EXTRA, expressionLearnerLessonIdForChatbot);
        }
        public LessonDetailsActivity_.IntentBuilder_ showSolvePrevLessonsPopup(boolean showSolvePrevLessonsPopup) {
            return super.extra(SHOW_SOLVE_PREV_LESSONS_POPUP_EXTRA, showSolvePrevLessonsPopup);
        }
        /**
         * Chooses who receives the result: support fragment first, then platform fragment, then an
         * Activity context.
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
                        // A non-Activity context cannot receive a result, so the Intent is started
                        // without the request code.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the launching context for calls made after the start.
            return new PostActivityStarter(context);
        }
    }

}
