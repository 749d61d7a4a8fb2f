/*
 * Wires up ExpressionLearnerDetailsFragment: before the base class's onCreate it fetches its
 * helper instances and copies the builder's arguments into fields, and once the view exists it
 * finds four child views and then runs setupBase() and init(). The fragment is made through
 * FragmentBuilder_, whose argument keys are the same constants read back in
 * injectFragmentArguments_. contentView_ is shared state: onCreateView sets it,
 * internalFindViewById reads it, and onDestroyView clears it together with the view fields. The
 * overrides move each call to another thread: error and loading display go to the main thread, and
 * the two expression-test loaders go to a background thread.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.ExpressionLearnerTab;
import com.application.xeropan.models.enums.ExpressionLearnerType;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.uielements.ExpressionLearnerViewPager;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.UxMainButtonView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import retrofit.RetrofitError;

public final class ExpressionLearnerDetailsFragment_
    extends ExpressionLearnerDetailsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder's setters and injectFragmentArguments_; changing one
     * string on only one side leaves that field unset.
     */
    public final static String TAB_TYPE_ARG = "tabType";
    public final static String SELECTED_TAB_ARG = "selectedTab";
    public final static String CATEGORY_ID_ARG = "categoryId";
    public final static String TITLE_ARG = "title";
    /**
     * Class-keyed store behind getBean and putBean; this class never writes to it except through
     * putBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Entry point for making the fragment, so that its arguments are set before onCreate reads
     * them.
     */
    public static ExpressionLearnerDetailsFragment_.FragmentBuilder_ builder() {
        return new ExpressionLearnerDetailsFragment_.FragmentBuilder_();
    }

    /**
     * Returns null while there is no content view, which is before onCreateView and after
     * onDestroyView.
     */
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
        // Makes this fragment's notifier the current one, so that the listener registration inside
        // init_ lands on it; the previous notifier is put back afterwards so later registrations
        // elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the helpers and arguments are already set when the base
        // class's onCreate runs.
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
        // Unlike the other helpers, the lesson manager is given the fragment itself as well as the
        // activity.
        lessonManager = LessonManager_.getInstance_(getActivity(), this);
        webServerService = WebServerService_.getInstance_(getActivity());
        // Arguments are copied last, after every helper field has been set.
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        // With no arguments bundle or a missing key, the field keeps whatever value it already
        // had.
        if (args != null) {
            if (args.containsKey(TAB_TYPE_ARG)) {
                tabType = ((ExpressionLearnerType) args.getSerializable(TAB_TYPE_ARG));
            }
            if (args.containsKey(SELECTED_TAB_ARG)) {
                selectedTab = ((ExpressionLearnerTab) args.getSerializable(SELECTED_TAB_ARG));
            }
            if (args.containsKey(CATEGORY_ID_ARG)) {
                // Read as a Serializable and cast back to Integer, matching the builder's
                // putSerializable; an Integer stored as null comes back as null.
                categoryId = ((Integer) args.getSerializable(CATEGORY_ID_ARG));
            }
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view wins; the layout is inflated only when the base returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_expression_learner_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with the new content view in place, so the views are found before
        // setupBase and init run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        // The view fields are cleared after the base class's teardown, so nothing keeps the
        // destroyed view hierarchy alive; a later view creation binds them again.
        super.onDestroyView();
        contentView_ = null;
        startLessonButton = null;
        expressionLearnerHeader = null;
        expressionViewPager = null;
        expressionTabBar = null;
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        startLessonButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.startLessonButton));
        expressionLearnerHeader = ((RelativeLayout) hasViews.internalFindViewById(R.id.expressionLearnerHeader));
        expressionViewPager = ((ExpressionLearnerViewPager) hasViews.internalFindViewById(R.id.expressionViewPager));
        expressionTabBar = ((SmartTabLayout) hasViews.internalFindViewById(R.id.expressionTabBar));
        // setupBase runs before init, and both run again whenever the view is recreated, not just
        // once per fragment.
        setupBase();
        init();
    }

    @Override
    void handleError(final String message, final SimpleSuccessCallback retryCallback) {
        // Lets callers on any thread report errors; the base handler then runs on the main thread,
        // where it can touch views.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.handleError(message, retryCallback);
            }

        }
        , 0L);
    }

    @Override
    void showExpressionLearner(final LessonDTO lesson) {
        // The lesson is shown on the main thread, so a caller from a background task can hand it
        // over directly.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.showExpressionLearner(lesson);
            }

        }
        , 0L);
    }

    @Override
    void handleError(final RetrofitError error, final SimpleSuccessCallback retryCallback) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.handleError(error, retryCallback);
            }

        }
        , 0L);
    }

    @Override
    protected void getExpressionTestByCategory() {
        // The caller returns at once and the base implementation runs later on a background
        // thread, so it must not touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ExpressionLearnerDetailsFragment_.super.getExpressionTestByCategory();
                } catch (final Throwable e) {
                    // Anything thrown is passed to the default uncaught exception handler rather
                    // than being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void getExpressionTest() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ExpressionLearnerDetailsFragment_.super.getExpressionTest();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Each loading overload below posts its base implementation to the main thread; calls posted
     * from the same thread run in the order they were made.
     */
    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean isShowOtherLoadingAfter) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.hideXLoading(doneCallback, isShowOtherLoadingAfter);
            }

        }
        , 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.hideXLoading(doneCallback);
            }

        }
        , 0L);
    }

    @Override
    public void hideXLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.hideXLoading();
            }

        }
        , 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.showXLoading(fadeInDuration, alpha);
            }

        }
        , 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.showXLoading(fadeInDuration);
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean isShowOtherLoadingAfter) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.hideFullScreenLoading(doneCallback, isShowOtherLoadingAfter);
            }

        }
        , 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ExpressionLearnerDetailsFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }
        , 0L);
    }

    /**
     * Collects arguments in the inherited args bundle; the setters can be chained in any order
     * before build().
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<ExpressionLearnerDetailsFragment_.FragmentBuilder_, ExpressionLearnerDetailsFragment> {
        @Override
        public ExpressionLearnerDetailsFragment build() {
            // Builds the subclass but returns it as the base type, so callers get the wiring above
            // without referring to this class.
            ExpressionLearnerDetailsFragment_ fragment_ = new ExpressionLearnerDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
        public ExpressionLearnerDetailsFragment_.FragmentBuilder_ tabType(ExpressionLearnerType tabType) {
            args.putSerializable(TAB_TYPE_ARG, (java.io.Serializable) tabType);
            return this;
        }
        public ExpressionLearnerDetailsFragment_.FragmentBuilder_ selectedTab(ExpressionLearnerTab selectedTab) {
            args.putSerializable(SELECTED_TAB_ARG, (java.io.Serializable) selectedTab);
            return this;
        }
        /**
         * A nullable Integer is stored as a Serializable, so an absent category can be passed on
         * explicitly.
         */
        public ExpressionLearnerDetailsFragment_.FragmentBuilder_ categoryId(Integer categoryId) {
            args.putSerializable(CATEGORY_ID_ARG, (java.io.Serializable) categoryId);
            return this;
        }
        public ExpressionLearnerDetailsFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }
    }

}
