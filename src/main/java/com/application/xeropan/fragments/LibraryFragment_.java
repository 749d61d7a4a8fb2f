/*
 * Supplies LibraryFragment with its managers and views and moves selected base methods onto other
 * threads. onCreate fills the manager fields before the base onCreate; onViewCreated leads to
 * onViewChanged, which binds the views, attaches the full catalogue click handler and then calls
 * setupBase and init. Fetching methods such as fetchPage, getDailyLessons and refreshDailyLessons
 * run on BackgroundExecutor, while view updates such as updateDailyLessonAdapter and the
 * loading-overlay show and hide calls are queued on the main thread. Each wrapper returns before
 * the base body has run, and calls made from the base class itself pass through the same wrappers.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.DailyLessonsDTO;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.modules.tooltip.TooltipManager_;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.shop.view.ProBannerView;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.LibraryButtonView;
import com.application.xeropan.views.PulseLoadingView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LibraryFragment_
    extends LibraryFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Beans keyed by class for getBean and putBean; a class never put gives null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Root from onCreateView; null outside the view lifetime, so internalFindViewById then returns
     * null.
     */
    private View contentView_;
    /**
     * Notifier local to this fragment; it receives the listener registered during onCreate and
     * fires it from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static LibraryFragment_.FragmentBuilder_ builder() {
        return new LibraryFragment_.FragmentBuilder_();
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
        // Makes this fragment's notifier current while init_ runs, so the listener registered
        // there attaches here; the previous notifier is restored so unrelated components are not
        // affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Managers are set before super.onCreate so the base onCreate can already use them.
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
        // LessonManager and TooltipManager receive this fragment as well as the activity, unlike
        // the other managers.
        lessonManager = LessonManager_.getInstance_(getActivity(), this);
        salesFlowManager = SalesFlowManager_.getInstance_(getActivity());
        tooltipManager = TooltipManager_.getInstance_(getActivity(), this);
        analyticsManager = AnalyticsManager_.getInstance_(getActivity());
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        // No argument keys exist for this fragment, so nothing is read from the Bundle.
        if (args != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates only when the base supplies no view, with attachToRoot false because the
        // fragment manager attaches it.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_library, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding starts only after the base onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every bound view and the root are dropped so the fragment keeps no destroyed views; they
        // are bound again on the next view creation.
        contentView_ = null;
        expressionLearnerButton = null;
        teachBotButton = null;
        grammarButton = null;
        proBanner = null;
        weeklyLessonRecycleView = null;
        weeklyLessonsSectionTitle = null;
        fullCatalogueButton = null;
        fullCatalogueLoading = null;
        buttonContainer = null;
        fullCatalogueIcon = null;
        fullCatalogueText = null;
        remainingTimeUntilBlock = null;
        timerProgressBar = null;
        remainingTimeUntilBlockContainer = null;
        notchContainer = null;
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view absent from the layout leaves its field null; each cast assumes the layout uses
        // the matching view type.
        expressionLearnerButton = ((LibraryButtonView) hasViews.internalFindViewById(R.id.expressionLearnerButton));
        teachBotButton = ((LibraryButtonView) hasViews.internalFindViewById(R.id.teachBotButton));
        grammarButton = ((LibraryButtonView) hasViews.internalFindViewById(R.id.grammarButton));
        proBanner = ((ProBannerView) hasViews.internalFindViewById(R.id.proBanner));
        weeklyLessonRecycleView = ((RecyclerView) hasViews.internalFindViewById(R.id.weeklyLessonRecycleView));
        weeklyLessonsSectionTitle = ((TextView) hasViews.internalFindViewById(R.id.weeklyLessonsSectionTitle));
        fullCatalogueButton = ((LinearLayout) hasViews.internalFindViewById(R.id.full_catalogue_button));
        fullCatalogueLoading = ((CircularProgressView) hasViews.internalFindViewById(R.id.fullCatalogueLoading));
        buttonContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.buttonContainer));
        fullCatalogueIcon = ((ImageView) hasViews.internalFindViewById(R.id.fullCatalogueIcon));
        fullCatalogueText = ((TextView) hasViews.internalFindViewById(R.id.fullCatalogueText));
        remainingTimeUntilBlock = ((TextView) hasViews.internalFindViewById(R.id.remainingTimeUntilBlock));
        timerProgressBar = ((CircularProgressView) hasViews.internalFindViewById(R.id.timerProgressBar));
        remainingTimeUntilBlockContainer = ((CardView) hasViews.internalFindViewById(R.id.remainingTimeUntilBlockContainer));
        notchContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.notchContainer));
        {
            // The click target is looked up again by the same id as fullCatalogueButton and gets a
            // handler only if present.
            View view = hasViews.internalFindViewById(R.id.full_catalogue_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
        
                    @Override
                    public void onClick(View view) {
                        LibraryFragment_.this.fullCatalogueClick();
                    }
        
                });
            }
        }
        // setupBase and then init run after all views are bound, so both can use them.
        setupBase();
        init();
    }

    @Override
    protected void fetchPage(final int page) {
        // Runs the base fetchPage for the given page on a background thread; the call returns at
        // once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LibraryFragment_.super.fetchPage(page);
                } catch (final Throwable e) {
                    // Throwables go to the default uncaught exception handler of the worker thread
                    // instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void hideRemainingTimeUntilBlockContainer() {
        // Queued on the main thread with zero delay; even a caller already on the main thread sees
        // it run later, not inline.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LibraryFragment_.super.hideRemainingTimeUntilBlockContainer();
            }

        }
        , 0L);
    }

    @Override
    protected void addTimeInLessonsCallback() {
        // Queued on the main thread like the other view updates.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LibraryFragment_.super.addTimeInLessonsCallback();
            }

        }
        , 0L);
    }

    @Override
    void reFetchLesson(final int lessonId) {
        // Fetches a single lesson again by its id on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LibraryFragment_.super.reFetchLesson(lessonId);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void refreshDailyLessons(final boolean shouldRefreshTimerUntilBlock) {
        // The flag is captured and passed unchanged to the base method on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LibraryFragment_.super.refreshDailyLessons(shouldRefreshTimerUntilBlock);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void updateDailyLessonAdapter(final DailyLessonsDTO response) {
        // Applies the DailyLessonsDTO on the main thread, so it can be called with a response from
        // a background thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LibraryFragment_.super.updateDailyLessonAdapter(response);
            }

        }
        , 0L);
    }

    @Override
    protected void getDailyLessons() {
        // Runs the base getDailyLessons on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LibraryFragment_.super.getDailyLessons();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean isShowOtherLoadingAfter) {
        // Each hideXLoading overload is queued on its own and calls the matching base overload.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LibraryFragment_.super.hideXLoading(doneCallback, isShowOtherLoadingAfter);
            }

        }
        , 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LibraryFragment_.super.hideXLoading(doneCallback);
            }

        }
        , 0L);
    }

    @Override
    public void hideXLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LibraryFragment_.super.hideXLoading();
            }

        }
        , 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        // Each showXLoading overload is queued the same way; a show and a later hide queued from
        // one thread run on the main thread in that order.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LibraryFragment_.super.showXLoading(fadeInDuration, alpha);
            }

        }
        , 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LibraryFragment_.super.showXLoading(fadeInDuration);
            }

        }
        , 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean isShowOtherLoadingAfter) {
        // Queued on the main thread like the other overlay calls.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LibraryFragment_.super.hideFullScreenLoading(doneCallback, isShowOtherLoadingAfter);
            }

        }
        , 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        // Queued on the main thread, so a later hideFullScreenLoading from the same thread runs
        // after it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LibraryFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }
        , 0L);
    }

    /**
     * Has no argument setters; build still attaches the builder's Bundle and returns this subclass
     * so injection runs.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<LibraryFragment_.FragmentBuilder_, LibraryFragment> {
        @Override
        public LibraryFragment build() {
            LibraryFragment_ fragment_ = new LibraryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
