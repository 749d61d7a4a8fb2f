/*
 * Carries out the AndroidAnnotations annotations of MyProgressFragment. In onCreate it fills the
 * @App and @Bean fields. It inflates fragment_myprogress when the parent returns no view, and once
 * the view exists it looks up the @ViewById fields and calls setupBase and then init. bind and the
 * loading methods are moved to the UI thread, and getCertInfo to a background executor.
 * onDestroyView clears the view fields after the parent has dropped its child views.
 */
package com.application.xeropan.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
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

public final class MyProgressFragment_
        extends MyProgressFragment
        implements HasViews, OnViewChangedListener, BeanHolder {

    /**
     * Gathers the listeners registered during onCreate; notifyViewChanged in onViewCreated then
     * calls onViewChanged for this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view used by internalFindViewById; null before the view is created and after it is
     * destroyed.
     */
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ runs, so its listener registration lands on
        // this fragment's notifier. The previous one is then restored so other components are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.
                replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Registers this fragment for view-change callbacks and fetches the application and singleton
     * beans, using the host activity for the bean lookups.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        app = XeropanApplication_.getInstance();
        this.notificationHelper = NotificationHelper_.getInstance_(getActivity());
        this.userActionManager = UserActionManager_.getInstance_(getActivity());
        this.audioManager = XAudioManager_.getInstance_(getActivity());
        this.webServerService = WebServerService_.getInstance_(getActivity());
        this.salesFlowManager = SalesFlowManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the layout from @EFragment when the parent's onCreateView
        // returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_myprogress, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // super runs first so the parent nulls its child views, then every field bound to this
        // view is cleared so no stale view outlives it.
        super.onDestroyView();
        contentView_ = null;
        root = null;
        myResultContainer = null;
        profileContainer = null;
        myResultView = null;
        skillLevelsContainer = null;
        barChartContainer = null;
        myCertContainer = null;
        appLanguageContainer = null;
        currentLevelContainer = null;
        friendProfileSeparator = null;
        profileFriendGap = null;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // super first lets the parent set isFriendProfile, and only then do the view lookups and
        // init run through the notifier.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Builds the concrete subclass and passes on any arguments collected in args.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MyProgressFragment> {

        @Override
        public MyProgressFragment build() {
            MyProgressFragment_ fragment_ = new MyProgressFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    /**
     * Per-fragment store behind getBean and putBean, keyed by bean class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up each annotated view from contentView_; an id missing from the layout leaves its
        // field null.
        root = hasViews.internalFindViewById(R.id.root);
        myResultContainer = hasViews.internalFindViewById(R.id.myResultContainer);
        profileContainer = hasViews.internalFindViewById(R.id.profileContainer);
        myResultView = hasViews.internalFindViewById(R.id.myResultView);
        skillLevelsContainer = hasViews.internalFindViewById(R.id.skillLevelsContainer);
        barChartContainer = hasViews.internalFindViewById(R.id.barChartContainer);
        myCertContainer = hasViews.internalFindViewById(R.id.myCertContainer);
        appLanguageContainer = hasViews.internalFindViewById(R.id.appLanguageContainer);
        currentLevelContainer = hasViews.internalFindViewById(R.id.currentLevelContainer);
        friendProfileSeparator = hasViews.internalFindViewById(R.id.friendProfileSeparator);
        profileFriendGap = hasViews.internalFindViewById(R.id.profileFriendGap);
        // setupBase comes before init, so init runs on an already set-up fragment.
        setupBase();
        init();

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
    public void bind(final ProfileDTO profile) {
        // Hands the call to the UI thread, so callers on any thread can bind; the parent method's
        // own null checks still apply.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyProgressFragment_.super.bind(profile);
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when there is no view yet or none left, rather than throwing.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void getCertInfo() {
        // Runs the request on the background executor. Any throwable goes to the default
        // uncaught-exception handler instead of being swallowed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    MyProgressFragment_.super.getCertInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        // This and the other loading overrides below only forward to the parent method on the UI
        // thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyProgressFragment_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyProgressFragment_.super.hideXLoading(doneCallback);
            }
        }, 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyProgressFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }
        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyProgressFragment_.super.showXLoading(fadeInDuration);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyProgressFragment_.super.hideXLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyProgressFragment_.super.showXLoading(fadeInDuration, alpha);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyProgressFragment_.super.hideXLoading();
            }
        }, 0L);
    }

}
