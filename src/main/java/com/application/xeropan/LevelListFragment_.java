/*
 * Subclass of LevelListFragment that fills in what the parent's annotations declare. onCreate sets
 * the app and service fields, including webServerService and lessonManager, and registers this
 * fragment for view callbacks. onCreateView keeps the view as contentView_, and onViewCreated
 * triggers onViewChanged, which finds levelList and calls setupBase. onDestroyView clears both
 * views again. The loading show and hide overrides run the parent's versions on the main thread,
 * and the nested builder creates instances carrying arguments.
 */
package com.application.xeropan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;
import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LevelListFragment_
    extends LevelListFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Entry point for new instances: the builder collects arguments and build() hands them to a
     * fresh LevelListFragment_.
     */
    public static LevelListFragment_.FragmentBuilder_ builder() {
        return new LevelListFragment_.FragmentBuilder_();
    }

    /**
     * Looks ids up in the view kept from onCreateView, so it returns null before that call and
     * after onDestroyView; the cast to T is unchecked.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    /**
     * Returns null for any class never stored through putBean.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ runs, so the registration in
        // init_ lands on onViewChangedNotifier_; the earlier notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the fields are already set when the parent's onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        // Unlike the other services, the lesson manager also receives this fragment.
        lessonManager = LessonManager_.getInstance_(getActivity(), this);
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins when it returns one; otherwise the layout is inflated without
        // attaching it, since the returned view is attached by the fragment system.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_level_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on each listener registered in init_, here this fragment, once the
        // view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both makes internalFindViewById return null and makes bindLevels return early
        // until a new view is created.
        contentView_ = null;
        levelList = null;
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // levelList is set before setupBase runs.
        levelList = ((LinearLayout) hasViews.internalFindViewById(R.id.levelList));
        setupBase();
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean isShowOtherLoadingAfter) {
        // Posted to the main thread with no delay, so network callbacks on other threads can call
        // it; the same pattern wraps every loading override below.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LevelListFragment_.super.hideXLoading(doneCallback, isShowOtherLoadingAfter);
            }

        }
        , 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LevelListFragment_.super.hideXLoading(doneCallback);
            }

        }
        , 0L);
    }

    @Override
    public void hideXLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LevelListFragment_.super.hideXLoading();
            }

        }
        , 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LevelListFragment_.super.showXLoading(fadeInDuration, alpha);
            }

        }
        , 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LevelListFragment_.super.showXLoading(fadeInDuration);
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean isShowOtherLoadingAfter) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LevelListFragment_.super.hideFullScreenLoading(doneCallback, isShowOtherLoadingAfter);
            }

        }
        , 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LevelListFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }
        , 0L);
    }

    /**
     * build() copies the builder's collected arguments onto the new fragment.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<LevelListFragment_.FragmentBuilder_, LevelListFragment> {
        @Override
        public LevelListFragment build() {
            LevelListFragment_ fragment_ = new LevelListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
