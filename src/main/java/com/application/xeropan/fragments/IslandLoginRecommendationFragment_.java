/*
 * Supplies IslandLoginRecommendationFragment with its managers, its skipTutorial argument and its
 * views, and moves selected base methods onto a background thread or the main thread. onCreate
 * fills the manager fields and the argument before the base onCreate runs, and onCreateView keeps
 * the inflated root. onViewCreated then triggers onViewChanged, which looks up the views, wires
 * the close button and finally calls initBase and init. Login steps such as getStudent,
 * idpAuthentication and startConnect run on BackgroundExecutor, while result and error handlers
 * such as notifyLoggedIn and handleIdpAuthError are queued on the main thread. Each wrapper
 * returns before the base body has run, and calls made from the base class itself pass through the
 * same wrappers.
 */
package com.application.xeropan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.dkt.DktRedirectManager_;
import com.application.xeropan.dkt.SessionManager_;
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

public final class IslandLoginRecommendationFragment_
    extends IslandLoginRecommendationFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key used both by the builder's skipTutorial setter and by injectFragmentArguments_,
     * so both sides must use this constant.
     */
    public final static String SKIP_TUTORIAL_ARG = "skipTutorial";
    /**
     * Beans stored by putBean and returned by getBean, keyed by class; getBean gives null for a
     * class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Root view returned from onCreateView; it is null before that call and after onDestroyView,
     * so internalFindViewById then finds nothing.
     */
    private View contentView_;
    /**
     * Notifier private to this fragment; listeners registered while it is installed in onCreate
     * are told when the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static IslandLoginRecommendationFragment_.FragmentBuilder_ builder() {
        return new IslandLoginRecommendationFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one while injection runs, so the
        // listener registered in init_ attaches here; the previous notifier is restored afterwards
        // so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate so the base onCreate already sees the managers and
        // the skipTutorial value.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        userActionManager = UserActionManager_.getInstance_(getActivity());
        googleApiManager = GoogleApiManager_.getInstance_(getActivity(), this);
        googleContactsManager = GoogleContactsManager_.getInstance_(getActivity(), this);
        webServerService = WebServerService_.getInstance_(getActivity());
        dktRedirectManager = DktRedirectManager_.getInstance_(getActivity(), this);
        sessionManager = SessionManager_.getInstance_(getActivity());
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args != null) {
            // Only an explicitly passed value overwrites the field; with no arguments or no key,
            // the field keeps the value the base class gives it.
            if (args.containsKey(SKIP_TUTORIAL_ARG)) {
                skipTutorial = args.getBoolean(SKIP_TUTORIAL_ARG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The base class may supply its own view; only when it returns null is the layout
        // inflated, with attachToRoot false because the fragment manager attaches the view later.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_island_login_recommendation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base onViewCreated and calls onViewChanged on the listeners registered in
        // onCreate, which is where the view fields get their values.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        // Clears the root and every bound view so the fragment, which can outlive its view, holds
        // no destroyed views; the next onCreateView and onViewCreated bind them again.
        super.onDestroyView();
        contentView_ = null;
        contentRoot = null;
        loginRoot = null;
        uxFacebookLoginButton = null;
        uxGoogleLoginButton = null;
        uxDktLoginButton = null;
        description = null;
        bottomSpace = null;
        footerText = null;
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in the current root; an id missing from the layout leaves
        // that field null.
        contentRoot = ((ConstraintLayout) hasViews.internalFindViewById(R.id.contentRoot));
        loginRoot = ((ConstraintLayout) hasViews.internalFindViewById(R.id.loginRoot));
        uxFacebookLoginButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.uxFacebookLoginButton));
        uxGoogleLoginButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.uxGoogleLoginButton));
        uxDktLoginButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.uxDktLoginButton));
        description = ((TextView) hasViews.internalFindViewById(R.id.description));
        bottomSpace = ((Space) hasViews.internalFindViewById(R.id.bottomSpace));
        footerText = ((TextView) hasViews.internalFindViewById(R.id.footerText));
        View closeContainer = hasViews.internalFindViewById(R.id.closeContainer);
        // The close handler is attached only if the layout contains closeContainer.
        if (closeContainer != null) {
            closeContainer.setOnClickListener(view -> IslandLoginRecommendationFragment_.this.onCloseClick());
        }
        // initBase and then init run last so both can rely on every view field above being set.
        initBase();
        init();
    }

    @Override
    void getStudent(final UserDTO user) {
        // Runs the base getStudent on a background thread and returns at once; the caller does not
        // wait for the result.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    IslandLoginRecommendationFragment_.super.getStudent(user);
                } catch (final Throwable e) {
                    // Any throwable is handed to the default uncaught exception handler of the
                    // worker thread rather than being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void doAfterSuccessfulLogin(final UserDTO user) {
        // Queues the base doAfterSuccessfulLogin on the main thread with zero delay, so it may be
        // called from a background step; even a caller already on the main thread sees it run
        // later, not inline.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IslandLoginRecommendationFragment_.super.doAfterSuccessfulLogin(user);
            }

        }
        , 0L);
    }

    @Override
    public void setLoginSettings(final UserDTO user) {
        // Queued on the main thread in the same way as doAfterSuccessfulLogin.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IslandLoginRecommendationFragment_.super.setLoginSettings(user);
            }

        }
        , 0L);
    }

    @Override
    protected void handleIdpAuthError(final Integer errorCode) {
        // Both handleIdpAuthError overloads are queued on the main thread, and each calls its own
        // base overload.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IslandLoginRecommendationFragment_.super.handleIdpAuthError(errorCode);
            }

        }
        , 0L);
    }

    @Override
    protected void handleIdpAuthError() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IslandLoginRecommendationFragment_.super.handleIdpAuthError();
            }

        }
        , 0L);
    }

    @Override
    public void requestIdpAccessTokenChange(final Intent data) {
        // Runs the base requestIdpAccessTokenChange with the given Intent on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    IslandLoginRecommendationFragment_.super.requestIdpAccessTokenChange(data);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void notifyLoggedInAndRestartApp(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IslandLoginRecommendationFragment_.super.notifyLoggedInAndRestartApp(user);
            }

        }
        , 0L);
    }

    @Override
    protected void registerFCM() {
        // Runs the base registerFCM on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    IslandLoginRecommendationFragment_.super.registerFCM();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void logInWithFacebook() {
        // Runs the base logInWithFacebook on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    IslandLoginRecommendationFragment_.super.logInWithFacebook();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void startConnect() {
        // Runs the base startConnect on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    IslandLoginRecommendationFragment_.super.startConnect();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void handleLinkCredentialError(final String message) {
        // The error message is passed to the base handler on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IslandLoginRecommendationFragment_.super.handleLinkCredentialError(message);
            }

        }
        , 0L);
    }

    @Override
    public void notifyLoggedIn(final UserDTO user) {
        // Queued on the main thread like notifyLoggedInAndRestartApp.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IslandLoginRecommendationFragment_.super.notifyLoggedIn(user);
            }

        }
        , 0L);
    }

    @Override
    public void idpAuthentication(final String authToken) {
        // Runs the base idpAuthentication with the token on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    IslandLoginRecommendationFragment_.super.idpAuthentication(authToken);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects arguments in the inherited args Bundle; build creates this subclass so the
     * injection above runs, and returns it typed as the base class.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<IslandLoginRecommendationFragment_.FragmentBuilder_, IslandLoginRecommendationFragment> {
        @Override
        public IslandLoginRecommendationFragment build() {
            IslandLoginRecommendationFragment_ fragment_ = new IslandLoginRecommendationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
        public IslandLoginRecommendationFragment_.FragmentBuilder_ skipTutorial(boolean skipTutorial) {
            // Omitting this call leaves the key absent, so injectFragmentArguments_ does not touch
            // the field.
            args.putBoolean(SKIP_TUTORIAL_ARG, skipTutorial);
            return this;
        }
    }

}
