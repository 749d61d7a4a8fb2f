/*
 * Subclass that supplies the wiring declared by SocialLoginFragment's annotations. During onCreate
 * it injects the bean fields and the fragment arguments. After onViewCreated it binds the views by
 * id, then runs initBase and init. It redirects each annotated method either to BackgroundExecutor
 * or to the main thread through UiThreadExecutor, while the real work stays in the superclass
 * method. Instances should come from builder(), so the skipTutorial argument is set and this
 * subclass, not the base class, is created.
 */
package com.application.xeropan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.model.ClassRoomDTO;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.dkt.DktRedirectManager_;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.utils.GoogleApiManager_;
import com.application.xeropan.utils.GoogleContactsManager_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.UxMainButtonView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SocialLoginFragment_ extends SocialLoginFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * The same key is used by FragmentBuilder_ when writing the argument and by
     * injectFragmentArguments_ when reading it.
     */
    public static final String SKIP_TUTORIAL_ARG = "skipTutorial";
    /**
     * Collects the view-changed listener registered during onCreate; it is notified once the view
     * exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while init_ registers its listener, then restores the
        // previous one. init_ runs before super.onCreate so injected fields are already set when
        // the base class's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the annotated layout only when the superclass supplied no view. Passing false
        // leaves attaching the view to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_social_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated: the notification triggers onViewChanged, which binds
        // views and runs init, so the view has to be in place.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Registers for view changes, applies the arguments and then fills the bean fields through
     * each class's getInstance_. DktRedirectManager_ also receives this fragment.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = XeropanApplication_.getInstance();
        googleApiManager = GoogleApiManager_.getInstance_(getActivity());
        googleContactsManager = GoogleContactsManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        dktRedirectManager = DktRedirectManager_.getInstance_(getActivity(), this);
        salesFlowManager = SalesFlowManager_.getInstance_(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every view reference when the view is destroyed. Afterwards those fields are null
        // until the next onViewChanged binds them again.
        contentView_ = null;
        textSwitcher = null;
        uxFacebookLoginButton = null;
        uxGoogleLoginButton = null;
        startButtonContainer = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, which the button null checks in
        // init tolerate.
        textSwitcher = (TextSwitcher) hasViews.internalFindViewById(R.id.textSwitcher);
        uxFacebookLoginButton = (UxMainButtonView) hasViews.internalFindViewById(R.id.uxFacebookLoginButton);
        uxGoogleLoginButton = (UxMainButtonView) hasViews.internalFindViewById(R.id.uxGoogleLoginButton);
        startButtonContainer = (PercentRelativeLayout) hasViews.internalFindViewById(R.id.startButtonContainer);
        // initBase runs before init, so base-class setup is done before this fragment's views are
        // configured.
        initBase();
        init();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when there is no content view, for example after onDestroyView.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Runs the join request on BackgroundExecutor with zero delay. Any Throwable is forwarded to
     * the default uncaught-exception handler of the worker thread instead of being dropped.
     */
    @Override
    void callClassroomJoin() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SocialLoginFragment_.super.callClassroomJoin();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Hands the call to the main thread with zero delay. This lets the background getStudent
     * callback continue the flow on the UI thread.
     */
    @Override
    void doAfterSuccessfulLoginWithProvider(final boolean getUserDataFromServer) {
        {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SocialLoginFragment_.super.doAfterSuccessfulLoginWithProvider(getUserDataFromServer);
                }
            }, 0L);
        }
    }

    /**
     * Moves the profile request off the calling thread. Its Retrofit callback is then what
     * triggers refreshLocalUser.
     */
    @Override
    public void getProfile(final Student student, final ClassRoomDTO classRoom) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SocialLoginFragment_.super.getProfile(student, classRoom);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Runs the Student lookup in the background. The lookup succeeds on the UI thread path in
     * notifyLoggedIn and then continues through the UI-thread wrapper of
     * doAfterSuccessfulLoginWithProvider.
     */
    @Override
    void getStudent(final UserDTO userDTO) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SocialLoginFragment_.super.getStudent(userDTO);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Error handling for the no-argument variant is moved to the main thread.
     */
    @Override
    protected void handleIdpAuthError() {
        {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SocialLoginFragment_.super.handleIdpAuthError();
                }
            }, 0L);
        }
    }

    /**
     * Lets the credential-link error re-enable the buttons and hide the loader from any thread,
     * since the view work is done on the main thread.
     */
    @Override
    public void handleLinkCredentialError(final String message) {
        {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SocialLoginFragment_.super.handleLinkCredentialError(message);
                }
            }, 0L);
        }
    }

    /**
     * Lets refreshLocalUser's done callback hide the loader whatever thread the promise resolves
     * on.
     */
    @Override
    void hideLoading() {
        {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SocialLoginFragment_.super.hideLoading();
                }
            }, 0L);
        }
    }

    /**
     * Runs the code-based authentication in the background with zero delay.
     */
    @Override
    public void idpAuthentication(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SocialLoginFragment_.super.idpAuthentication(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Facebook login starts on a worker thread, so the click handler returns right after showing
     * the loader.
     */
    @Override
    protected void logInWithFacebook() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SocialLoginFragment_.super.logInWithFacebook();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Every login result, including null from onActivityResult, is handled on the main thread,
     * whichever thread reported it.
     */
    @Override
    public void notifyLoggedIn(final UserDTO userDTO) {
        {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SocialLoginFragment_.super.notifyLoggedIn(userDTO);
                }
            }, 0L);
        }
    }

    /**
     * Like notifyLoggedIn, this variant is moved to the main thread.
     */
    @Override
    public void notifyLoggedInAndRestartApp(final UserDTO userDTO) {
        {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SocialLoginFragment_.super.notifyLoggedInAndRestartApp(userDTO);
                }
            }, 0L);
        }
    }

    /**
     * Registration runs on a worker thread; failures go to the default uncaught-exception handler.
     */
    @Override
    protected void registerFCM() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SocialLoginFragment_.super.registerFCM();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The intent is passed as it is to the background task.
     */
    @Override
    public void requestIdpAccessTokenChange(final Intent data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SocialLoginFragment_.super.requestIdpAccessTokenChange(data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Because this is posted to the main thread, the login settings stored by notifyLoggedIn are
     * applied after that call has returned, not inline.
     */
    @Override
    public void setLoginSettings(final UserDTO userDTO) {
        {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SocialLoginFragment_.super.setLoginSettings(userDTO);
                }
            }, 0L);
        }
    }

    /**
     * The Google connection is started from a worker thread.
     */
    @Override
    public void startConnect() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SocialLoginFragment_.super.startConnect();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The variant with a code is also moved to the main thread. The code may be null because it is
     * an Integer.
     */
    @Override
    protected void handleIdpAuthError(final Integer code) {
        {
            org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SocialLoginFragment_.super.handleIdpAuthError(code);
                }
            }, 0L);
        }
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never stored.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        // Storing a second bean for the same class replaces the first.
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        // Without arguments, or without the key, skipTutorial keeps its current value.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(SKIP_TUTORIAL_ARG)) {
                skipTutorial = args_.getBoolean(SKIP_TUTORIAL_ARG);
            }
        }
    }

    /**
     * Collects arguments in a bundle, then build creates this subclass and attaches the bundle, so
     * the arguments are available to injectFragmentArguments_ in onCreate.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SocialLoginFragment> {

        public FragmentBuilder_ skipTutorial(boolean skipTutorial) {
            args.putBoolean(SKIP_TUTORIAL_ARG, skipTutorial);
            return this;
        }

        @Override
        public SocialLoginFragment build() {
            SocialLoginFragment_ fragment_ = new SocialLoginFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
