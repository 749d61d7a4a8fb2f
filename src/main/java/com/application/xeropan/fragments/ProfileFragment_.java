/*
 * Builds the profile fragment and ties it to its views and threads. onCreate injects the app and
 * services. onViewCreated fires a notifier whose onViewChanged looks up the views, attaches the
 * clicks and runs setupBase and then init. loadProfile and uploadProfileImage move to a background
 * executor, while bindProfile and the loading layer move to the UI thread, each by calling the
 * parent's method inside a task. onDestroyView nulls the view fields, and these nulls are what the
 * parent's null checks test for.
 */
package com.application.xeropan.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;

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
 * Subclass that injects the views, beans and application, wires the clicks, and sends the
 * profile's loading and binding to their threads. Create it through builder().
 */
public final class ProfileFragment_
        extends ProfileFragment
        implements HasViews, OnViewChangedListener, BeanHolder {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_ so that registerOnViewChangedListener binds this
        // fragment to its own notifier; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.
                replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The services are set before super.onCreate, so the ServiceBus registration there, and
        // every handler after it, can use webServerService.
        app = XeropanApplication_.getInstance();
        this.notificationHelper = NotificationHelper_.getInstance_(getActivity());
        this.userActionManager = UserActionManager_.getInstance_(getActivity());
        this.audioManager = XAudioManager_.getInstance_(getActivity());
        this.webServerService = WebServerService_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates fragment_profile when the parent returns no view; contentView_ is the view that
        // internalFindViewById searches.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_profile, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the view fields lets the parent's checks on profileName, notificationsList and
        // the rest tell that the views are gone; the child fragments are kept.
        super.onDestroyView();
        contentView_ = null;
        profileImage = null;
        profileName = null;
        myProgressContainer = null;
        myProgressLoadingContainer = null;
        myProgressPage = null;
        leaguePage = null;
        leagueEmptyContainer = null;
        classRoomsPage = null;
        notificationsPage = null;
        notificationsList = null;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up only here, once the content exists; before this, every lookup
        // returns null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ProfileFragment> {

        @Override
        public ProfileFragment build() {
            ProfileFragment_ fragment_ = new ProfileFragment_();
            // args is the builder's bundle; this builder adds no arguments of its own.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    /**
     * Beans kept by type for BeanHolder callers; getBean returns null for a type that was never
     * put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onViewChanged(HasViews hasViews) {
        profileImage = hasViews.internalFindViewById(R.id.profileImage);
        profileName = hasViews.internalFindViewById(R.id.profileName);
        myProgressContainer = hasViews.internalFindViewById(R.id.myProgressContainer);
        myProgressLoadingContainer = hasViews.internalFindViewById(R.id.myProgressLoadingContainer);
        myProgressPage = hasViews.internalFindViewById(R.id.myProgressPage);
        leaguePage = hasViews.internalFindViewById(R.id.leaguePage);
        leagueEmptyContainer = hasViews.internalFindViewById(R.id.leagueEmptyContainer);
        classRoomsPage = hasViews.internalFindViewById(R.id.classRoomsPage);
        notificationsPage = hasViews.internalFindViewById(R.id.notificationsPage);
        notificationsList = hasViews.internalFindViewById(R.id.notificationsList);
        // click skips any id that is missing from the layout, so a layout without one of these
        // buttons simply leaves it without a listener.
        click(hasViews, R.id.myProgressTab, view -> myProgressTab());
        click(hasViews, R.id.leagueTab, view -> leagueTab());
        click(hasViews, R.id.classRoomsTab, view -> classRoomsTab());
        click(hasViews, R.id.notificationsTab, view -> notificationsTab());
        click(hasViews, R.id.settingsButton, view -> settingsButton());
        click(hasViews, R.id.wordLearnerButton, view -> wordLearnerButton());
        click(hasViews, R.id.languagesButton, view -> languagesButton());
        click(hasViews, R.id.levelButton, view -> levelButton());
        click(hasViews, R.id.changeNameButton, view -> changeNameButton());
        // Both the image and the change-photo button open the photo popup.
        click(hasViews, R.id.profileImage, view -> changePhoto());
        click(hasViews, R.id.changePhotoButton, view -> changePhoto());
        // init runs last, once every field and listener is in place, because it places child
        // fragments into the looked-up containers and shows a section.
        setupBase();
        init();
    }

    private static void click(HasViews hasViews, int id, View.OnClickListener listener) {
        View view = hasViews.internalFindViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void loadProfile() {
        // The parent's method runs on a worker thread with zero delay. A Throwable there is passed
        // to the default uncaught handler rather than lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ProfileFragment_.super.loadProfile();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void uploadProfileImage(final Uri image) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ProfileFragment_.super.uploadProfileImage(image);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void bindProfile(final ProfileDTO profile) {
        // Posted to the UI thread with zero delay. The parent's isAdded check therefore runs when
        // the task runs, not when the reply came in.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProfileFragment_.super.bindProfile(profile);
            }
        }, 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        // The show and hide of the loading layer both run on the UI thread, so uploadProfileImage
        // can call them from its background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProfileFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }
        }, 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProfileFragment_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }
}
