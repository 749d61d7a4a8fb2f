/*
 * Subclass of LessonCatalogueActivity that supplies its beans, catalogueSearchHelper and
 * lessonManager among them, reads four int extras, saves and restores two fields, binds the search
 * screen's four views, and routes selected base methods onto the UI thread or a background thread.
 * onCreate makes a local notifier current while init_ registers this activity and fills beans,
 * extras and saved state, then runs the superclass onCreate, puts the previous notifier back and
 * sets the layout. That layout notification binds the views and calls setupBase and then init,
 * which starts the first search. IntentBuilder_ creates the starting Intent with the same extra
 * keys.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.utils.CatalogueSearchHelper_;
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

public final class LessonCatalogueActivity_
    extends LessonCatalogueActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Shared by injectExtras_ and the builder setters, so the keys written and read always match.
     */
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";
    public final static String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
    public final static String NOTCH_HEIGHT_EXTRA = "notchHeight";
    /**
     * Current only during onCreate's init_ and super.onCreate, which is when this activity
     * registers with it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans put through putBean, one per class; a repeat put for a class overwrites.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    /**
     * Delegates to findViewById for onViewChanged; null if the id is not in the current layout.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Assigns every bean field, including the two search beans, before super.onCreate, so init can
     * use catalogueSearchHelper and lessonManager when the layout is set.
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
        // Must be set before the layout, since init's first search call uses it.
        catalogueSearchHelper = CatalogueSearchHelper_.getInstance_(this);
        lessonManager = LessonManager_.getInstance_(this);
        // Extras first, then saved state; the two touch different fields.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * A key absent from the extras leaves its field unchanged; a null extras bundle changes
     * nothing.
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

    /**
     * Returns a builder for opening the catalogue from any Context.
     */
    public static LessonCatalogueActivity_.IntentBuilder_ intent(Context context) {
        return new LessonCatalogueActivity_.IntentBuilder_(context);
    }

    /**
     * Null on a first launch, leaving both fields at their defaults; otherwise reads the keys
     * onSaveInstanceState wrote.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }

    /**
     * Builder that starts the activity through a framework fragment.
     */
    public static LessonCatalogueActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LessonCatalogueActivity_.IntentBuilder_(fragment);
    }

    /**
     * Builder that starts the activity through a support fragment.
     */
    public static LessonCatalogueActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LessonCatalogueActivity_.IntentBuilder_(fragment);
    }

    /**
     * Swaps in the local notifier around init_ and super.onCreate, restores the previous one, then
     * sets the layout so view binding and init happen last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_lesson_catalogue);
    }

    /**
     * Each form of setContentView notifies after the layout is in place, so replacing the content
     * view binds the views and runs init again, and with it a new search.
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
     * Extras from the new intent are copied over the old values only for keys it contains.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Saves the two fields under the keys restoreSavedInstanceState_ expects, after the superclass
     * state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("cameraLaunched", cameraLaunched);
        savedInstanceState.putString("currentPhotoPath", currentPhotoPath);
    }

    /**
     * Binds the four views LessonCatalogueActivity uses, then runs setupBase and init in that
     * order; init needs searchField bound before it adds its listener.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        searchField = ((EditText) hasViews.internalFindViewById(R.id.searchField));
        catalogueList = ((LinearLayout) hasViews.internalFindViewById(R.id.catalogueList));
        emptyText = ((TextView) hasViews.internalFindViewById(R.id.emptyText));
        shopContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.shopContainer));
        setupBase();
        init();
    }

    /**
     * Stores a bean by its class.
     */
    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Returns the bean put for beanClass, cast without a check, or null if none.
     */
    @Override
    public <T >T getBean(Class<T> beanClass) {
        T result = ((T) beans_.get(beanClass));
        return result;
    }

    /**
     * Posts the superclass restart to the UI thread with no delay.
     */
    @Override
    protected void restartApp(final String languageCode) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonCatalogueActivity_.super.restartApp(languageCode);
            }

        }
        , 0L);
    }

    /**
     * Posts the superclass redirect screen to the UI thread.
     */
    @Override
    public void showDktRedirectScreen() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonCatalogueActivity_.super.showDktRedirectScreen();
            }

        }
        , 0L);
    }

    /**
     * Runs on a background thread and returns at once; the result comes only through
     * notifyCallback, and any Throwable goes to the default uncaught exception handler.
     */
    @Override
    public void setOption(final String paramName, final String paramValue, final Callback<OptionsDTO> notifyCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LessonCatalogueActivity_.super.setOption(paramName, paramValue, notifyCallback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background routing for the int-valued option.
     */
    @Override
    public void setOption(final String paramName, final int value, final Callback<OptionsDTO> notifyCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LessonCatalogueActivity_.super.setOption(paramName, value, notifyCallback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The loading show and hide wrappers below post the superclass call to the UI thread because
     * they change views.
     */
    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback callback, final boolean isShowOtherLoadingAfter) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonCatalogueActivity_.super.hideXLoading(callback, isShowOtherLoadingAfter);
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback callback, final boolean isShowOtherLoadingAfter) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonCatalogueActivity_.super.hideFullScreenLoading(callback, isShowOtherLoadingAfter);
            }

        }
        , 0L);
    }

    @Override
    public void showFullScreenLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonCatalogueActivity_.super.showFullScreenLoading();
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonCatalogueActivity_.super.hideFullScreenLoading();
            }

        }
        , 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeAnimDuration, final float transparentBgInterval) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonCatalogueActivity_.super.showFullScreenLoading(fadeAnimDuration, transparentBgInterval);
            }

        }
        , 0L);
    }

    /**
     * Posts the superclass push display to the UI thread.
     */
    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonCatalogueActivity_.super.showPushes();
            }

        }
        , 0L);
    }

    /**
     * Posts display of the given notification to the UI thread.
     */
    @Override
    public void showNotification(final NotificationDTO notifications) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonCatalogueActivity_.super.showNotification(notifications);
            }

        }
        , 0L);
    }

    /**
     * Runs on a background thread; the outcome reaches the caller through notifyCallback.
     */
    @Override
    public void endTutorial(final Callback<ProfileDTO> notifyCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LessonCatalogueActivity_.super.endTutorial(notifyCallback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fetches the given push ids on a background thread; a Throwable goes to the default uncaught
     * exception handler.
     */
    @Override
    public void fetchPushMessages(final ArrayList<Integer> pushNotificationIds) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LessonCatalogueActivity_.super.fetchPushMessages(pushNotificationIds);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Posts the superclass notification check to the UI thread.
     */
    @Override
    public void checkNotifications() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LessonCatalogueActivity_.super.checkNotifications();
            }

        }
        , 0L);
    }

    /**
     * Builder for the Intent that opens the catalogue; which constructor was used decides how
     * startForResult launches it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LessonCatalogueActivity_.IntentBuilder_>
    {
        /**
         * Only the fragment constructors set one of these; with a Context both stay null.
         */
        private android.app.Fragment fragment;
        private Fragment fragmentSupport;
        public IntentBuilder_(Context context) {
            super(context, LessonCatalogueActivity_.class);
        }
        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's activity as the Context, so the fragment has to be attached.
            super(fragment.getActivity(), LessonCatalogueActivity_.class);
            this.fragment = fragment;
        }
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LessonCatalogueActivity_.class);
            this.fragmentSupport = fragment;
        }
        /**
         * Each setter puts one extra under the key injectExtras_ reads and returns the builder for
         * chaining.
         */
        public LessonCatalogueActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }
        public LessonCatalogueActivity_.IntentBuilder_ chatPushId(int chatPushId) {
            return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
        }
        public LessonCatalogueActivity_.IntentBuilder_ pushNotificationId(int pushNotificationId) {
            return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
        }
        public LessonCatalogueActivity_.IntentBuilder_ notchHeight(int notchHeight) {
            return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
        }
        /**
         * Support fragment wins, then framework fragment, then an Activity context; a non-Activity
         * Context gets a plain startActivity, and requestCode is not used there.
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
