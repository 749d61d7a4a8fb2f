/*
 * Builds the settings login fragment through its builder, which can carry a skipTutorial flag, and
 * ties it to its views and threads. onCreate injects the app and managers and reads that flag from
 * the arguments. onViewCreated fires the notifier, whose onViewChanged looks up fourteen views and
 * then runs initBase and init. Each of the other overridden methods only moves the parent's method
 * to a thread: six go to the background executor, and seven, covering results and errors, go to
 * the UI thread. onDestroyView nulls the view fields again.
 */
package com.application.xeropan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.dkt.AuthProviderManager_;
import com.application.xeropan.dkt.DktRedirectManager_;
import com.application.xeropan.dkt.SessionManager_;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.AnalyticsManager_;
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

public final class SettingsLoginFragment_
    extends SettingsLoginFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The bundle key shared by the builder's skipTutorial setter and by injectFragmentArguments_.
     */
    public final static String SKIP_TUTORIAL_ARG = "skipTutorial";
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static SettingsLoginFragment_.FragmentBuilder_ builder() {
        return new SettingsLoginFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so a lookup at those times yields
        // null.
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
        // The notifier is swapped in so the listener registered in init_ lands on this fragment's
        // own notifier; the previous notifier comes back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        userActionManager = UserActionManager_.getInstance_(getActivity());
        // The Google, contacts and redirect managers also get the fragment itself; the rest get
        // only the activity.
        googleApiManager = GoogleApiManager_.getInstance_(getActivity(), this);
        googleContactsManager = GoogleContactsManager_.getInstance_(getActivity(), this);
        webServerService = WebServerService_.getInstance_(getActivity());
        dktRedirectManager = DktRedirectManager_.getInstance_(getActivity(), this);
        authProviderManager = AuthProviderManager_.getInstance_(getActivity());
        sessionManager = SessionManager_.getInstance_(getActivity());
        analyticsManager = AnalyticsManager_.getInstance_(getActivity());
        salesFlowManager = SalesFlowManager_.getInstance_(getActivity());
        // Arguments are read last in init_ and before super.onCreate, so skipTutorial is already
        // set when the parent's onCreate runs.
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args != null) {
            // A missing key leaves skipTutorial as the parent sets it;
            // builder().skipTutorial(true) puts true under the key, and that value is read here.
            if (args.containsKey(SKIP_TUTORIAL_ARG)) {
                skipTutorial = args.getBoolean(SKIP_TUTORIAL_ARG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_settings_login when the parent returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view fields are filled only from here on, through onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        // With the fields nulled, the views of a destroyed layout are no longer held after the
        // view goes away.
        super.onDestroyView();
        contentView_ = null;
        buttonContainer = null;
        closeButton = null;
        descriptionLabel = null;
        uxGoogleLoginButton = null;
        uxFacebookLoginButton = null;
        uxDktLoginButton = null;
        renewSubscriptionButton = null;
        footerText = null;
        proStatusLabel = null;
        subscriptionPlanLabel = null;
        renewalLabel = null;
        extraDayForInvitationLabel = null;
        headerText = null;
        contentRoot = null;
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        buttonContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.buttonContainer));
        closeButton = ((ImageView) hasViews.internalFindViewById(R.id.closeButton));
        descriptionLabel = ((TextView) hasViews.internalFindViewById(R.id.descriptionLabel));
        uxGoogleLoginButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.uxGoogleLoginButton));
        uxFacebookLoginButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.uxFacebookLoginButton));
        uxDktLoginButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.uxDktLoginButton));
        renewSubscriptionButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.renewSubscriptionButton));
        footerText = ((TextView) hasViews.internalFindViewById(R.id.footerText));
        proStatusLabel = ((TextView) hasViews.internalFindViewById(R.id.proStatusLabel));
        subscriptionPlanLabel = ((TextView) hasViews.internalFindViewById(R.id.subscriptionPlanLabel));
        renewalLabel = ((TextView) hasViews.internalFindViewById(R.id.renewalLabel));
        extraDayForInvitationLabel = ((TextView) hasViews.internalFindViewById(R.id.extraDayForInvitationLabel));
        headerText = ((TextView) hasViews.internalFindViewById(R.id.headerText));
        contentRoot = ((ConstraintLayout) hasViews.internalFindViewById(R.id.contentRoot));
        // initBase runs before init, and both run only after every view field is set.
        initBase();
        init();
    }

    /**
     * The parent's getStudent runs on a worker thread with the given id; a Throwable there is
     * handed to the default uncaught handler.
     */
    @Override
    void getStudent(final int id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingsLoginFragment_.super.getStudent(id);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Posted to the UI thread with no delay, so a background step can call it and the parent's
     * work still touches views on the right thread.
     */
    @Override
    void doAfterSuccessfulLogin() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsLoginFragment_.super.doAfterSuccessfulLogin();
            }

        }
        , 0L);
    }

    /**
     * user is final so the posted task can carry it to the UI thread unchanged.
     */
    @Override
    public void setLoginSettings(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsLoginFragment_.super.setLoginSettings(user);
            }

        }
        , 0L);
    }

    /**
     * Both overloads, with and without an error code, reach the parent on the UI thread.
     */
    @Override
    protected void handleIdpAuthError(final Integer errorCode) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsLoginFragment_.super.handleIdpAuthError(errorCode);
            }

        }
        , 0L);
    }

    @Override
    protected void handleIdpAuthError() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsLoginFragment_.super.handleIdpAuthError();
            }

        }
        , 0L);
    }

    /**
     * The result Intent of the identity provider is passed through to the parent on a worker
     * thread.
     */
    @Override
    public void requestIdpAccessTokenChange(final Intent data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingsLoginFragment_.super.requestIdpAccessTokenChange(data);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Posted to the UI thread like notifyLoggedIn, with the same user passed on.
     */
    @Override
    public void notifyLoggedInAndRestartApp(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsLoginFragment_.super.notifyLoggedInAndRestartApp(user);
            }

        }
        , 0L);
    }

    /**
     * Runs the parent's registration off the UI thread.
     */
    @Override
    protected void registerFCM() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingsLoginFragment_.super.registerFCM();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The parent's login step runs on a worker thread; an exception there reaches the default
     * uncaught handler.
     */
    @Override
    protected void logInWithFacebook() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingsLoginFragment_.super.logInWithFacebook();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * startConnect also runs in the background.
     */
    @Override
    public void startConnect() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingsLoginFragment_.super.startConnect();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The message is shown by the parent on the UI thread.
     */
    @Override
    public void handleLinkCredentialError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsLoginFragment_.super.handleLinkCredentialError(message);
            }

        }
        , 0L);
    }

    @Override
    public void notifyLoggedIn(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingsLoginFragment_.super.notifyLoggedIn(user);
            }

        }
        , 0L);
    }

    /**
     * The parent's handling of the token runs on a worker thread.
     */
    @Override
    public void idpAuthentication(final String authToken) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingsLoginFragment_.super.idpAuthentication(authToken);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Each build makes a new fragment that takes this builder's bundle. skipTutorial returns the
     * builder, so the calls can be chained before build.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<SettingsLoginFragment_.FragmentBuilder_, SettingsLoginFragment> {
        @Override
        public SettingsLoginFragment build() {
            SettingsLoginFragment_ fragment_ = new SettingsLoginFragment_();
            // The bundle becomes the fragment's arguments, which injectFragmentArguments_ reads
            // back during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }
        public SettingsLoginFragment_.FragmentBuilder_ skipTutorial(boolean skipTutorial) {
            args.putBoolean(SKIP_TUTORIAL_ARG, skipTutorial);
            return this;
        }
    }

}
