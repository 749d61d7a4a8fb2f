/*
 * Wires AuthFragment to its surroundings in three steps. In onCreate it reads the builder's
 * arguments into fields and fetches the shared managers. After onViewCreated it looks up the
 * layout's views and runs initBase and then init, and in onDestroyView it drops those view
 * references. Each overridden action method keeps the parent's logic but moves it to a thread:
 * some go to a background executor and the others are posted to the main thread. FragmentBuilder_
 * stores arguments under the key constants that injectFragmentArguments_ reads later, so a
 * fragment made by the builder starts up configured.
 */
package com.application.xeropan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.dkt.AuthProviderManager_;
import com.application.xeropan.dkt.DktRedirectManager_;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService_;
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

/**
 * Generated subclass that injects the arguments, beans and views into AuthFragment and runs its
 * UI and background methods on the right thread.
 */
public final class AuthFragment_ extends AuthFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These are the Bundle keys that FragmentBuilder_ writes and injectFragmentArguments_ reads
     * back. A fragment given plain Bundle arguments must use the same keys to be configured.
     */
    public static final String SKIP_TUTORIAL_ARG = "skipTutorial";
    public static final String PADDING_BOTTOM_ARG = "paddingBottom";
    public static final String OPENED_BY_DEFAULT_ARG = "openedByDefault";
    public static final String SHOW_BORDER_ARG = "showBorder";
    public static final String CLOSE_BY_LOGIN_ATTEMPT_ARG = "closeByLoginAttempt";
    public static final String WITH_DIVIDER_ARG = "withDivider";
    /**
     * This fragment's own notifier. onCreate installs it so that init_ registers the fragment on
     * it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Holds the beans stored through putBean, keyed by class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is shared across the thread, so this one is swapped in only for the setup
        // and the previous one is restored afterwards. Registrations of outer components are left
        // untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the parent's onCreate already finds the
        // arguments and managers in its fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins. Only when the parent returns null is fragment_auth
        // inflated, with attachToRoot false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_auth, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged for this fragment. This must come after onCreateView, because every
        // lookup goes through contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier that onCreate has just installed, not on any outer one.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = XeropanApplication_.getInstance();
        // getActivity is not null here, because a fragment is attached before its onCreate runs.
        googleApiManager = GoogleApiManager_.getInstance_(getActivity());
        googleContactsManager = GoogleContactsManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        // Unlike the other managers, this one also receives the fragment itself.
        dktRedirectManager = DktRedirectManager_.getInstance_(getActivity(), this);
        authProviderManager = AuthProviderManager_.getInstance_(getActivity());
    }

    @Override
    public void onDestroyView() {
        // References are cleared after super, so the fragment, which outlives its view, keeps no
        // destroyed views. A new view sets them again in onViewChanged.
        super.onDestroyView();
        contentView_ = null;
        profileLoginRoot = null;
        uxFacebookLoginButton = null;
        uxGoogleLoginButton = null;
        uxDktLoginButton = null;
        closeButton = null;
        contentRoot = null;
        buttonContainer = null;
        headerText = null;
        descriptionLabel = null;
        footerText = null;
        bottomPaddingView = null;
        divider = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the current layout has no view with that id, and the cast
        // then passes the null through.
        profileLoginRoot = (ConstraintLayout) hasViews.internalFindViewById(R.id.profileLoginRoot);
        uxFacebookLoginButton = (UxMainButtonView) hasViews.internalFindViewById(R.id.uxFacebookLoginButton);
        uxGoogleLoginButton = (UxMainButtonView) hasViews.internalFindViewById(R.id.uxGoogleLoginButton);
        uxDktLoginButton = (UxMainButtonView) hasViews.internalFindViewById(R.id.uxDktLoginButton);
        closeButton = (ImageView) hasViews.internalFindViewById(R.id.closeButton);
        contentRoot = (ConstraintLayout) hasViews.internalFindViewById(R.id.contentRoot);
        buttonContainer = (LinearLayout) hasViews.internalFindViewById(R.id.buttonContainer);
        headerText = (TextView) hasViews.internalFindViewById(R.id.headerText);
        descriptionLabel = (TextView) hasViews.internalFindViewById(R.id.descriptionLabel);
        footerText = (TextView) hasViews.internalFindViewById(R.id.footerText);
        bottomPaddingView = (FrameLayout) hasViews.internalFindViewById(R.id.bottomPaddingView);
        divider = hasViews.internalFindViewById(R.id.divider);
        // initBase runs before init, and only after every field above is set. Both run again each
        // time the view is recreated.
        initBase();
        init();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups made then
        // return null instead of throwing.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    /**
     * Entry point for creating the fragment with arguments.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    void getStudent(final UserDTO userDTO) {
        // An empty id and serial with zero delay mean the task starts at once and is not queued
        // behind other tasks, so overlapping calls can run in parallel. The caller returns
        // immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AuthFragment_.super.getStudent(userDTO);
                } catch (Throwable e) {
                    // Throwables go to the default uncaught-exception handler instead of being
                    // lost inside the executor's worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void handleIdpAuthError() {
        // Posting with an empty id and no delay always goes through the main-thread queue. The
        // caller returns before the parent body runs, even when the call is made on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AuthFragment_.super.handleIdpAuthError();
            }
        }, 0L);
    }

    @Override
    protected void handleIdpAuthError(final Integer code) {
        // Posted the same way as the no-argument overload, with code captured from the call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AuthFragment_.super.handleIdpAuthError(code);
            }
        }, 0L);
    }

    @Override
    public void handleLinkCredentialError(final String message) {
        // The message is captured when the task is posted, so the body sees the value passed in
        // the call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AuthFragment_.super.handleLinkCredentialError(message);
            }
        }, 0L);
    }

    @Override
    public void idpAuthentication(final String code) {
        // Runs the parent's idpAuthentication off the main thread, with the same executor and
        // error handling as getStudent.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AuthFragment_.super.idpAuthentication(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void logInWithFacebook() {
        // Facebook login runs in the background, with the same task setup and error routing as
        // above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AuthFragment_.super.logInWithFacebook();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void notifyLoggedIn(final UserDTO userDTO) {
        // Posted to the main thread and runs after the caller returns, with userDTO captured from
        // the call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AuthFragment_.super.notifyLoggedIn(userDTO);
            }
        }, 0L);
    }

    @Override
    public void notifyLoggedInAndRestartApp(final UserDTO userDTO) {
        // Posted exactly like notifyLoggedIn, so the two keep the order in which they were called.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AuthFragment_.super.notifyLoggedInAndRestartApp(userDTO);
            }
        }, 0L);
    }

    @Override
    protected void registerFCM() {
        // Runs in the background, with the same task setup and error routing as the other
        // background methods.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AuthFragment_.super.registerFCM();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestIdpAccessTokenChange(final Intent data) {
        // The Intent is captured and handed to the parent on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AuthFragment_.super.requestIdpAccessTokenChange(data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setLoginSettings(final UserDTO userDTO) {
        // Posted to the main thread, with userDTO captured from the call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AuthFragment_.super.setLoginSettings(userDTO);
            }
        }, 0L);
    }

    @Override
    public void startConnect() {
        // Runs in the background like the other connection and login calls, so it must not touch
        // views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AuthFragment_.super.startConnect();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // The cast is unchecked: the map returns whatever putBean stored under that class, or null
        // if that class was never stored.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        // A second put for the same class replaces the first.
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        // With no arguments at all, every field keeps the value AuthFragment gives it.
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Only keys that are actually present overwrite fields, so an option left out of the
            // builder keeps the parent's default rather than false or 0.
            if (args_.containsKey(SKIP_TUTORIAL_ARG)) {
                skipTutorial = args_.getBoolean(SKIP_TUTORIAL_ARG);
            }
            if (args_.containsKey(PADDING_BOTTOM_ARG)) {
                // This getInt pairs with the putInt in paddingBottom; every other key holds a
                // boolean.
                paddingBottom = args_.getInt(PADDING_BOTTOM_ARG);
            }
            if (args_.containsKey(OPENED_BY_DEFAULT_ARG)) {
                openedByDefault = args_.getBoolean(OPENED_BY_DEFAULT_ARG);
            }
            if (args_.containsKey(SHOW_BORDER_ARG)) {
                showBorder = args_.getBoolean(SHOW_BORDER_ARG);
            }
            if (args_.containsKey(CLOSE_BY_LOGIN_ATTEMPT_ARG)) {
                closeByLoginAttempt = args_.getBoolean(CLOSE_BY_LOGIN_ATTEMPT_ARG);
            }
            if (args_.containsKey(WITH_DIVIDER_ARG)) {
                withDivider = args_.getBoolean(WITH_DIVIDER_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, AuthFragment> {

        @Override
        public AuthFragment build() {
            // Creates the subclass rather than AuthFragment, so that arguments and beans get
            // injected. The builder's args Bundle becomes the fragment's arguments.
            AuthFragment_ fragment_ = new AuthFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ skipTutorial(boolean skipTutorial) {
            // Each setter writes under the constant that injectFragmentArguments_ reads and
            // returns the builder for chaining. Calling a setter twice keeps the last value.
            args.putBoolean(SKIP_TUTORIAL_ARG, skipTutorial);
            return this;
        }

        public FragmentBuilder_ paddingBottom(int paddingBottom) {
            args.putInt(PADDING_BOTTOM_ARG, paddingBottom);
            return this;
        }

        public FragmentBuilder_ openedByDefault(boolean openedByDefault) {
            args.putBoolean(OPENED_BY_DEFAULT_ARG, openedByDefault);
            return this;
        }

        public FragmentBuilder_ showBorder(boolean showBorder) {
            args.putBoolean(SHOW_BORDER_ARG, showBorder);
            return this;
        }

        public FragmentBuilder_ closeByLoginAttempt(boolean closeByLoginAttempt) {
            args.putBoolean(CLOSE_BY_LOGIN_ATTEMPT_ARG, closeByLoginAttempt);
            return this;
        }

        public FragmentBuilder_ withDivider(boolean withDivider) {
            args.putBoolean(WITH_DIVIDER_ARG, withDivider);
            return this;
        }
    }
}
