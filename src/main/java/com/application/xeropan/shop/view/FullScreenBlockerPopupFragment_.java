/*
 * Wires FullScreenBlockerPopupFragment: it copies arguments into fields, looks up shared managers,
 * binds views by id and moves inherited methods onto the UI thread or a background executor. In
 * onCreate, init_ runs while this instance's notifier is current, so registering the listener ties
 * it to this fragment. After the view exists, onViewCreated fires the notifier, and onViewChanged
 * assigns the view fields before it calls initBase and init. onDestroyView clears every view
 * reference, and FragmentBuilder_ packs arguments into a Bundle and always builds this subclass so
 * that this wiring runs.
 */
package com.application.xeropan.shop.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.LogOutManager_;
import com.application.xeropan.dkt.DktRedirectManager_;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.GoogleApiManager_;
import com.application.xeropan.utils.GoogleContactsManager_;
import com.application.xeropan.utils.UserActionManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FullScreenBlockerPopupFragment_ extends FullScreenBlockerPopupFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These keys are shared by the builder and by injectFragmentArguments_, so both sides must use
     * the same string for a value to round-trip.
     */
    public final static String SKIP_TUTORIAL_ARG = "skipTutorial";
    public final static String TITLE_ARG = "title";
    public final static String MESSAGE_ARG = "message";
    /**
     * This notifier belongs to this instance alone, so only this fragment is registered on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds beans by class; putBean writes entries and getBean reads them.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Set in onCreateView and cleared in onDestroyView, so view lookups return null outside that
     * window.
     */
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Fields are assigned before super.onCreate runs, so base-class setup can already use them;
     * getActivity serves as the context because the fragment is attached by the time onCreate
     * runs.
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
        logOutManager = LogOutManager_.getInstance_(getActivity(), this);
    }

    /**
     * Only keys present in the Bundle overwrite a field, and null arguments leave every field at
     * its default.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(SKIP_TUTORIAL_ARG)) {
                skipTutorial = args_.getBoolean(SKIP_TUTORIAL_ARG);
            }
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(MESSAGE_ARG)) {
                message = args_.getString(MESSAGE_ARG);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        // The cast is unchecked: a class that was never put returns null, and a mismatched entry
        // fails with ClassCastException in the caller.
        return (T) beans_.get(clazz);
    }

    @Override
    protected void handleIdpAuthError() {
        // The base implementation is handed to the UI thread executor with zero delay, so its view
        // work happens on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FullScreenBlockerPopupFragment_.super.handleIdpAuthError();
            }
        }, 0L);
    }

    @Override
    public void handleLinkCredentialError(final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FullScreenBlockerPopupFragment_.super.handleLinkCredentialError(errorMessage);
            }
        }, 0L);
    }

    @Override
    public void idpAuthentication(final String idpAccessToken) {
        // Runs the base method on a background thread, and passes any Throwable to the
        // process-wide default handler so the failure is reported instead of being lost in the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FullScreenBlockerPopupFragment_.super.idpAuthentication(idpAccessToken);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups search only the fragment's content view, so they return null before onCreateView
        // or after onDestroyView.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    protected void logInWithFacebook() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FullScreenBlockerPopupFragment_.super.logInWithFacebook();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void notifyLoggedIn(final UserDTO user) {
        // Runs on the UI thread, so the Handler created in the base notifyLoggedIn is bound to the
        // main looper.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FullScreenBlockerPopupFragment_.super.notifyLoggedIn(user);
            }
        }, 0L);
    }

    @Override
    public void notifyLoggedInAndRestartApp(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FullScreenBlockerPopupFragment_.super.notifyLoggedInAndRestartApp(user);
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only for the duration of onCreate and then restored, so
        // registrations made in init_ reach this fragment's notifier and do not leak to other
        // components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here only when super returns no view; attachToRoot is false
        // because the fragment manager attaches the view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_full_screen_blocker_popup, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping view references lets the destroyed hierarchy be collected; the null check in
        // init's layout listener depends on this.
        super.onDestroyView();
        contentView_ = null;
        notchContainer = null;
        dktLoginButton = null;
        popupTitle = null;
        popupMessage = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The view fields are assigned before initBase and init because init dereferences them; an
        // id missing from the layout yields null and makes init fail.
        notchContainer = hasViews.internalFindViewById(R.id.notchContainer);
        dktLoginButton = hasViews.internalFindViewById(R.id.dktLoginButton);
        popupTitle = hasViews.internalFindViewById(R.id.popupTitle);
        popupMessage = hasViews.internalFindViewById(R.id.popupMessage);
        initBase();
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after the view exists, so the lookups above go through contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    protected void registerFCM() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FullScreenBlockerPopupFragment_.super.registerFCM();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestIdpAccessTokenChange(final Intent data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FullScreenBlockerPopupFragment_.super.requestIdpAccessTokenChange(data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setLoginSettings(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FullScreenBlockerPopupFragment_.super.setLoginSettings(user);
            }
        }, 0L);
    }

    @Override
    public void startConnect() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FullScreenBlockerPopupFragment_.super.startConnect();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void handleIdpAuthError(final Integer requestId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FullScreenBlockerPopupFragment_.super.handleIdpAuthError(requestId);
            }
        }, 0L);
    }

    /**
     * A setter that is never called leaves its key out of the Bundle, so the fragment keeps that
     * field's default.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FullScreenBlockerPopupFragment> {

        public FragmentBuilder_ message(String message) {
            args.putString(MESSAGE_ARG, message);
            return this;
        }

        public FragmentBuilder_ skipTutorial(boolean skipTutorial) {
            args.putBoolean(SKIP_TUTORIAL_ARG, skipTutorial);
            return this;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        @Override
        public FullScreenBlockerPopupFragment build() {
            // Always builds the subclass, so argument injection and view binding take place.
            FullScreenBlockerPopupFragment_ fragment_ = new FullScreenBlockerPopupFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
