/*
 * Sets up the classroom-join dialog activity on top of ClassroomJoinDialogActivity with
 * AndroidAnnotations. In onCreate it fills the bean fields from their singletons, reads four int
 * extras and the saved camera state, lets the base class create, and then inflates
 * activity_classroom_join. Inflating fires the view notifier, which binds the views and calls
 * setupBase and then init. The overridden UI and network methods wrap the superclass call and run
 * it on the main thread or a background executor. IntentBuilder_ writes the same extra keys that
 * injectExtras_ reads and starts the activity from a context, platform fragment or support
 * fragment.
 */
package com.application.xeropan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.dkt.SessionManager_;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.utils.ErrorDialogHelper_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.UxMainButtonView;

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
 * Generated subclass that injects the beans, extras, saved state and views into
 * ClassroomJoinDialogActivity and runs its UI and background methods on the right thread.
 */
public final class ClassroomJoinDialogActivity_ extends ClassroomJoinDialogActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by the IntentBuilder_ setters and injectExtras_. Two keys differ from the
     * field they fill, so a new sender must use these constants rather than the field names.
     */
    public final static String NOTCH_HEIGHT_EXTRA = "notchHeight";
    public final static String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    /**
     * Holds the listeners registered during init_ and tells them when a layout is set. Each
     * setContentView overload notifies it, so the views are bound again after any later layout
     * change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed bean store behind putBean and getBean. A second put for the same class replaces
     * the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    /**
     * Lets the notifier's listeners look views up through the activity. It returns null when the
     * id is absent from the current layout.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Order matters. Registering first attaches this activity to the notifier that onCreate has
     * just swapped in. The bean fields come next, then extras, then saved state, all before
     * super.onCreate, so the base class already sees them.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(this);
        classRoomChatService = ClassRoomChatWebServerService_.getInstance_(this);
        errorDialogHelper = ErrorDialogHelper_.getInstance_(this, null);
        sessionManager = SessionManager_.getInstance_(this);
        salesFlowManager = SalesFlowManager_.getInstance_(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * A field changes only when its key is present, and a missing extras bundle changes nothing.
     * Fields therefore keep their earlier values, their defaults on the first call.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                notificationIdFromPush = extras_.getInt(NOTIFICATION_ID_FROM_PUSH_EXTRA);
            }
            if (extras_.containsKey(NOTCH_HEIGHT_EXTRA)) {
                notchHeight = extras_.getInt(NOTCH_HEIGHT_EXTRA);
            }
            if (extras_.containsKey(PUSH_NOTIFICATION_ID_EXTRA)) {
                pushNotificationId = extras_.getInt(PUSH_NOTIFICATION_ID_EXTRA);
            }
            if (extras_.containsKey(CHAT_PUSH_ID_EXTRA)) {
                chatPushId = extras_.getInt(CHAT_PUSH_ID_EXTRA);
            }
        }
    }

    /**
     * The overload chosen here decides which branch startForResult takes later: plain context,
     * platform fragment or support fragment.
     */
    public static ClassroomJoinDialogActivity_.IntentBuilder_ intent(Context context) {
        return new ClassroomJoinDialogActivity_.IntentBuilder_(context);
    }

    public static ClassroomJoinDialogActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ClassroomJoinDialogActivity_.IntentBuilder_(fragment);
    }

    public static ClassroomJoinDialogActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ClassroomJoinDialogActivity_.IntentBuilder_(fragment);
    }

    /**
     * On a first launch there is no bundle and both fields keep their defaults. Otherwise the keys
     * must match those written in onSaveInstanceState; a missing key reads as false or null.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaces, so this activity's notifier is active
        // only while init_ registers the listener. The previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate returns. The setContentView override then
        // binds the views, so setupBase and init run after the base class has created itself.
        setContentView(R.layout.activity_classroom_join);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every layout overload notifies after the superclass inflates. The views are then bound
        // from the new hierarchy.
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

    @Override
    public void setIntent(Intent newIntent) {
        // Reading the extras again lets a new intent update the push and notch fields. Keys the
        // new intent lacks leave the old values in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("cameraLaunched", cameraLaunched);
        savedInstanceState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null. setupBase runs before init, so
        // init works on views the base setup has already prepared.
        checkBoxContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.checkBoxContainer));
        upperCustomViewContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.upperCustomViewContainer));
        message = ((TextView) hasViews.internalFindViewById(R.id.message));
        nextButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.nextButton));
        dialogCloseButton = ((ImageView) hasViews.internalFindViewById(R.id.dialogCloseButton));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        contentContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.contentContainer));
        uxDialogRoot = ((ConstraintLayout) hasViews.internalFindViewById(R.id.uxDialogRoot));
        setupBase();
        init();
    }

    /**
     * Overwrites any bean already stored for the same class.
     */
    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        // Unchecked cast of the stored bean. A class never put yields null.
        T result = ((T) beans_.get(beanClass));
        return result;
    }

    @Override
    public void checkNotifications() {
        // Each UI method below queues its superclass call on the main thread with no delay instead
        // of running it inline. It can therefore be called from a background task, and the work
        // happens after the caller returns.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassroomJoinDialogActivity_.super.checkNotifications();
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassroomJoinDialogActivity_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassroomJoinDialogActivity_.super.hideFullScreenLoading();
            }

        }
        , 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassroomJoinDialogActivity_.super.hideXLoading(doneCallback, callbackOnEnd);
            }

        }
        , 0L);
    }

    @Override
    protected void restartApp(final String languageCode) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassroomJoinDialogActivity_.super.restartApp(languageCode);
            }

        }
        , 0L);
    }

    @Override
    public void showDktRedirectScreen() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassroomJoinDialogActivity_.super.showDktRedirectScreen();
            }

        }
        , 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassroomJoinDialogActivity_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }
        , 0L);
    }

    @Override
    public void showFullScreenLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassroomJoinDialogActivity_.super.showFullScreenLoading();
            }

        }
        , 0L);
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassroomJoinDialogActivity_.super.showNotification(notification);
            }

        }
        , 0L);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassroomJoinDialogActivity_.super.showPushes();
            }

        }
        , 0L);
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        // Each background method below runs its superclass call on BackgroundExecutor and returns
        // at once. Any Throwable is handed to the default uncaught exception handler, so a failure
        // is not swallowed inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ClassroomJoinDialogActivity_.super.endTutorial(callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushMessages) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ClassroomJoinDialogActivity_.super.fetchPushMessages(pushMessages);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getProfile(final Student student, final boolean shouldStartClassroomOnboarding) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ClassroomJoinDialogActivity_.super.getProfile(student, shouldStartClassroomOnboarding);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void startJoinRequest(final ClassRoomDTO classRoom, final boolean shouldStartClassroomOnboarding) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ClassroomJoinDialogActivity_.super.startJoinRequest(classRoom, shouldStartClassroomOnboarding);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setOption(final String option, final int value, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ClassroomJoinDialogActivity_.super.setOption(option, value, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setOption(final String option, final String value, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ClassroomJoinDialogActivity_.super.setOption(option, value, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Only the constructor used sets one of the two fragment fields. startForResult checks them to
     * decide where the result goes.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ClassroomJoinDialogActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment;
        private Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, ClassroomJoinDialogActivity_.class);
        }

        @SuppressWarnings("deprecation")
        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the builder's context. The fragment must therefore
            // be attached when the builder is created.
            super(fragment.getActivity(), ClassroomJoinDialogActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ClassroomJoinDialogActivity_.class);
            this.fragmentSupport = fragment;
        }

        /**
         * Each setter stores an int under the key that injectExtras_ reads and returns the builder
         * for chaining.
         */
        public ClassroomJoinDialogActivity_.IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }

        public ClassroomJoinDialogActivity_.IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }

        public ClassroomJoinDialogActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }

        public ClassroomJoinDialogActivity_.IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }

        /**
         * Launch order: support fragment, then platform fragment, then an Activity context. Each
         * of these routes the result back to the caller. With any other context, such as the
         * application, the code falls back to startActivity and drops the request code. For
         * example, a builder made from an Application context with request code 5 starts the
         * activity, but no result arrives for code 5.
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
            // Returns a starter bound to the same context for follow-up calls after the launch.
            return new PostActivityStarter(context);
        }

    }

}
