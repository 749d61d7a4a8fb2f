/*
 * A subclass of ClassRoomPagerActivity that fills its services, intent extras and saved state
 * before the parent's onCreate runs, then binds views once a layout is set. onCreate swaps in this
 * instance's view-change notifier around init_ and super.onCreate, so the listener registered in
 * init_ is attached to that notifier; each setContentView then notifies it, which runs
 * onViewChanged to look up views and call setupBase and init. Overridden parent methods are
 * redirected either onto the main thread through UiThreadExecutor or onto a worker thread through
 * BackgroundExecutor. IntentBuilder_ writes the same extra keys that injectExtras_ reads, so the
 * two sides must change together.
 */
package com.application.xeropan.classroom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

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
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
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

public final class ClassRoomPagerActivity_ extends ClassRoomPagerActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by the IntentBuilder_ setters and injectExtras_; changing a key on one
     * side only means that extra is never read back.
     */
    public final static String OPENED_FROM_ISLAND_EXTRA = "openedFromIsland";
    public final static String NOTCH_HEIGHT_EXTRA = "notchHeight";
    public final static String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    public final static String FROM_DKT_REDIRECT_EXTRA = "fromDktRedirect";
    public final static String CLASS_ROOM_EXTRA = "classRoom";
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public final static String STARTING_PAGE_EXTRA = "startingPage";
    /**
     * Owned by this instance; onCreate makes it the current notifier while init_ registers this
     * activity as its listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class; putBean with the same class replaces the earlier bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    /**
     * Used by onViewChanged through the HasViews interface to resolve view ids against this
     * activity.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    private Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Services are looked up before extras are injected, and extras before saved state is
     * restored, so a classRoom saved in a previous instance overwrites the one passed in the
     * intent.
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
     * Only keys that are present are read, so a missing extra leaves its field at its current
     * value; a null extras bundle changes nothing.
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
            if (extras_.containsKey(CLASS_ROOM_EXTRA)) {
                // The serializable extra is cast directly, so a value of any other type under this
                // key throws ClassCastException.
                classRoom = ((ClassRoomDTO) extras_.getSerializable(CLASS_ROOM_EXTRA));
            }
            if (extras_.containsKey(STARTING_PAGE_EXTRA)) {
                startingPage = extras_.getInt(STARTING_PAGE_EXTRA);
            }
            if (extras_.containsKey(OPENED_FROM_ISLAND_EXTRA)) {
                openedFromIsland = extras_.getBoolean(OPENED_FROM_ISLAND_EXTRA);
            }
            if (extras_.containsKey(FROM_DKT_REDIRECT_EXTRA)) {
                fromDktRedirect = extras_.getBoolean(FROM_DKT_REDIRECT_EXTRA);
            }
        }
    }

    public static ClassRoomPagerActivity_.IntentBuilder_ intent(Context context) {
        return new ClassRoomPagerActivity_.IntentBuilder_(context);
    }

    /**
     * On a first launch the bundle is null and nothing is restored; the keys must match those
     * written in onSaveInstanceState.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        classRoom = ((ClassRoomDTO) savedInstanceState.getSerializable("classRoom"));
    }

    /**
     * Overloads for platform and support fragments keep the fragment, so startForResult can
     * deliver the result back to that fragment.
     */
    public static ClassRoomPagerActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ClassRoomPagerActivity_.IntentBuilder_(fragment);
    }

    public static ClassRoomPagerActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ClassRoomPagerActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back after super.onCreate, so only registrations made
        // during init_ and the parent's onCreate go to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so onViewChanged, and with it setupBase and
        // init, runs only once the parent's onCreate has finished.
        setContentView(R.layout.activity_classroom_pager);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so setting the content again reruns
        // onViewChanged, including setupBase and init.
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
        // A replacement intent is re-read, so its extras overwrite the matching fields; fields
        // whose keys it lacks keep their earlier values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These three keys mirror the ones read in restoreSavedInstanceState_.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("cameraLaunched", cameraLaunched);
        savedInstanceState.putString("currentPhotoPath", currentPhotoPath);
        savedInstanceState.putSerializable("classRoom", classRoom);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up first, so setupBase and init can use them; titleBar is a fragment
        // found through the support fragment manager, not a view.
        assignmentParentRoot = hasViews.internalFindViewById(R.id.assignmentParentRoot);
        smartTabLayout = hasViews.internalFindViewById(R.id.smartTabLayout);
        shopContainer = hasViews.internalFindViewById(R.id.shopContainer);
        viewPager = hasViews.internalFindViewById(R.id.viewPager);
        titleBar = ((TitleBar) findSupportFragmentById(R.id.titleBar));
        setupBase();
        init();
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        // Unchecked cast of the stored bean; a class with no registered bean gives null.
        T result = ((T) beans_.get(beanClass));
        return result;
    }

    @Override
    public void checkNotifications() {
        // The parent call is posted to the main thread with no delay, so it runs after the current
        // caller returns, even when called from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassRoomPagerActivity_.super.checkNotifications();
            }

        }
        , 0L);
    }

    @Override
    void doOnClassroomLeft() {
        // Posted to the main thread like the other UI overrides; callers cannot assume the
        // parent's work has run when this returns.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassRoomPagerActivity_.super.doOnClassroomLeft();
            }

        }
        , 0L);
    }

    /**
     * The arguments are final so the runnable can capture them; the parent receives the values
     * exactly as passed.
     */
    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassRoomPagerActivity_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading() {
        // The hide is queued, not immediate, so a show and hide called in sequence run in the
        // order they were posted.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassRoomPagerActivity_.super.hideFullScreenLoading();
            }

        }
        , 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassRoomPagerActivity_.super.hideXLoading(doneCallback, callbackOnEnd);
            }

        }
        , 0L);
    }

    @Override
    void reloadPages() {
        // Reloading the pages touches the pager views, so it is forced onto the main thread
        // whichever thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassRoomPagerActivity_.super.reloadPages();
            }

        }
        , 0L);
    }

    @Override
    protected void restartApp(final String languageCode) {
        // languageCode is captured at call time and handed to the parent on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassRoomPagerActivity_.super.restartApp(languageCode);
            }

        }
        , 0L);
    }

    @Override
    public void showDktRedirectScreen() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassRoomPagerActivity_.super.showDktRedirectScreen();
            }

        }
        , 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        // fadeInDuration and alpha are passed through unchanged; this override only chooses the
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassRoomPagerActivity_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }
        , 0L);
    }

    @Override
    public void showFullScreenLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassRoomPagerActivity_.super.showFullScreenLoading();
            }

        }
        , 0L);
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        // The notification object is captured as given; any change the caller makes to it before
        // the task runs is what the parent sees.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassRoomPagerActivity_.super.showNotification(notification);
            }

        }
        , 0L);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ClassRoomPagerActivity_.super.showPushes();
            }

        }
        , 0L);
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        // The parent call runs on a BackgroundExecutor worker; any Throwable is passed to the
        // default uncaught handler so the failure is not lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ClassRoomPagerActivity_.super.endTutorial(callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void fetchLeague() {
        // Returns at once; the parent's fetch runs on a worker thread, so any view work in it must
        // go through one of the main-thread overrides in this class.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ClassRoomPagerActivity_.super.fetchLeague();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushMessages) {
        // The list reference is captured, so the worker sees later changes the caller makes to the
        // same list.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ClassRoomPagerActivity_.super.fetchPushMessages(pushMessages);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getClassRoom() {
        // The call returns before the parent's work starts; the result can only reach the screen
        // through a later main-thread call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ClassRoomPagerActivity_.super.getClassRoom();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getProfile(final Student student) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ClassRoomPagerActivity_.super.getProfile(student);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void leaveClassRoom() {
        // Leaving runs off the main thread; doOnClassroomLeft is the overridden path that posts
        // back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ClassRoomPagerActivity_.super.leaveClassRoom();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setOption(final String option, final int value, final Callback<OptionsDTO> callback) {
        // Two setOption overloads differ only in the value type; each dispatches its own parent
        // overload to a worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ClassRoomPagerActivity_.super.setOption(option, value, callback);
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
                    ClassRoomPagerActivity_.super.setOption(option, value, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Each constructor sets at most one of the two fragment fields, and startForResult picks the
     * launcher from whichever is set.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ClassRoomPagerActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment;
        private Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, ClassRoomPagerActivity_.class);
        }

        /**
         * The platform Fragment type is deprecated, hence the suppression; its activity becomes
         * the context for the intent.
         */
        @SuppressWarnings("deprecation")
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ClassRoomPagerActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ClassRoomPagerActivity_.class);
            this.fragmentSupport = fragment;
        }

        /**
         * Each setter stores one extra under its shared key and returns the builder, so calls can
         * be chained before start or startForResult.
         */
        public ClassRoomPagerActivity_.IntentBuilder_ openedFromIsland(boolean openedFromIsland) {
            return super.extra(OPENED_FROM_ISLAND_EXTRA, openedFromIsland);
        }

        public ClassRoomPagerActivity_.IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }

        public ClassRoomPagerActivity_.IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }

        public ClassRoomPagerActivity_.IntentBuilder_ fromDktRedirect(boolean fromDktRedirect) {
            return super.extra(FROM_DKT_REDIRECT_EXTRA, fromDktRedirect);
        }

        public ClassRoomPagerActivity_.IntentBuilder_ classRoom(ClassRoomDTO classRoom) {
            return super.extra(CLASS_ROOM_EXTRA, classRoom);
        }

        public ClassRoomPagerActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }

        public ClassRoomPagerActivity_.IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }

        public ClassRoomPagerActivity_.IntentBuilder_ startingPage(int startingPage) {
            return super.extra(STARTING_PAGE_EXTRA, startingPage);
        }

        /**
         * The launcher is chosen in order: support fragment, then platform fragment, then an
         * Activity context; any other context uses startActivity, so requestCode is not used.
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
