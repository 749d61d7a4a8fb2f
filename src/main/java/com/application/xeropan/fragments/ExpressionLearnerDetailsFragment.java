/*
 * Shows a tabbed set of expression lists, one ExpressionListFragment per tab, with a start-lesson
 * button beneath them. init builds two or three pages from tabType and wires the pager to the
 * SmartTabLayout. The first scroll callback jumps to selectedTab and binds that page; later page
 * selections update selectedTab, the tab highlight and the button title, then bind the new page.
 * updateTabBar receives header counts, which fill the tab counters and enable the button. A button
 * press checks the count for the current tab, fetches a lesson on a background thread through
 * LessonManager, and either opens ContentActivity_ or shows an error dialog whose retry runs the
 * same fetch again.
 */
package com.application.xeropan.fragments;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.application.xeropan.ContentActivity_;
import com.application.xeropan.ExpressionLearnerActivity;
import com.application.xeropan.R;
import com.application.xeropan.adapters.ExpressionLearnerAdapter;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.interfaces.ExpressionTabController;
import com.application.xeropan.models.dto.ExpressionHeaderInfoDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.ExpressionLearnerTab;
import com.application.xeropan.models.enums.ExpressionLearnerType;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.uielements.ExpressionLearnerViewPager;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.ExpressionLearnerTabView;
import com.application.xeropan.views.ExpressionLearnerTabView_;
import com.application.xeropan.views.UxMainButtonView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_expression_learner_details)
public class ExpressionLearnerDetailsFragment extends XFragment implements SmartTabLayout.TabProvider, ExpressionTabController {

    private static final String TAG = ExpressionLearnerDetailsFragment.class.getSimpleName();

    /**
     * Decides how many pages init builds and how tab positions map to tabs; the default gives the
     * two-page layout.
     */
    @FragmentArg
    protected ExpressionLearnerType tabType = ExpressionLearnerType.ACTIVE_AND_PASSIVE_EXPRESSIONS;

    /**
     * Current tab, reassigned on every page selection after initialisation. setButtonState,
     * startButtonClicked and init dereference it without a null check, so it has to be supplied.
     */
    @FragmentArg
    protected ExpressionLearnerTab selectedTab;

    /**
     * When non-null, lesson requests go through getExpressionTestByCategory instead of
     * getExpressionTest.
     */
    @FragmentArg
    protected Integer categoryId;

    /**
     * Applied to the title bar only when the host is an ExpressionLearnerActivity and the value is
     * non-empty.
     */
    @FragmentArg
    protected String title;

    @ViewById
    protected UxMainButtonView startLessonButton;

    @ViewById
    protected RelativeLayout expressionLearnerHeader;

    @ViewById
    protected ExpressionLearnerViewPager expressionViewPager;

    @ViewById
    protected SmartTabLayout expressionTabBar;

    @Bean
    protected LessonManager lessonManager;

    @Bean
    protected WebServerService webServerService;

    /**
     * Both are built in init and are null before it runs, which is why the methods reached from
     * onResume and the page listener check the adapter first.
     */
    private ExpressionLearnerAdapter adapter;
    private FragmentPagerItems pages;

    /**
     * False until the first onPageScrolled call runs initFirstPage. It gates onPageSelected and
     * the refresh in onResume, so neither acts before the first page is positioned.
     */
    private boolean tabInitialized;

    /**
     * Null until updateTabBar stores it. startButtonClicked reads it without a check; init
     * disables the button, and only updateTabBar enables it after this field is set.
     */
    private ExpressionHeaderInfoDTO expressionHeaderInfo;

    /**
     * Passed to every bind call. It starts true and is set to false for good by the first
     * updateTabCounters call.
     */
    private boolean enableTabRefresh = true;

    /**
     * Unchecked cast; showNotEnoughExpressionPopUp checks isExpressionLearnerActivity before
     * calling this.
     */
    private ExpressionLearnerActivity getExpressionLearnerActivity() {
        return (ExpressionLearnerActivity) getActivity();
    }

    /**
     * Runs once, from the first scroll callback. It sets tabInitialized even when views or pages
     * are missing, so it is never retried.
     */
    private void initFirstPage(int tabPosition) {
        if (!isAdded() || tabPosition < 0) return;
        // The pager is also scrolled by hand to width times position. For example, with a 1080 px
        // screen and tab position 2, the offset is 2160.
        int screenWidth = UiUtils.getWidth(getContext());
        int tabViewPosition = screenWidth * tabPosition;
        if (expressionViewPager != null) {
            expressionViewPager.setCurrentItem(tabPosition);
            expressionViewPager.scrollTo(tabViewPosition, 0);
        }
        if (expressionTabBar != null && expressionTabBar.getTabAt(tabPosition) != null) {
            ((ExpressionLearnerTabView) expressionTabBar.getTabAt(tabPosition)).itemSelected(true);
        }
        // Binds the starting page here because onPageSelected ignores selections made before
        // tabInitialized is set.
        if (this.adapter != null && this.adapter.getPage(tabPosition) != null) {
            ((ExpressionListFragment) this.adapter.getPage(tabPosition)).bind(selectedTab, tabType.getExpressionType(), this, categoryId, this.enableTabRefresh);
        }
        tabInitialized = true;
    }

    private boolean isExpressionLearnerActivity() {
        return getActivity() instanceof ExpressionLearnerActivity;
    }

    private boolean isXActivityInstance() {
        return getActivity() instanceof XActivity;
    }

    /**
     * Uses the header count for the selected tab. With no header info, or a tab outside these
     * three cases, the count stays 0 and the button gets the disabled style.
     */
    private void setButtonState() {
        if (!isAdded()) return;
        int itemCount = 0;
        if (expressionHeaderInfo != null) {
            switch (selectedTab) {
                case UNKNOWN_WORDS:
                    itemCount = expressionHeaderInfo.getUnknownExpressionCount();
                    break;
                case PASSIVE_WORDS:
                    itemCount = expressionHeaderInfo.getPassiveExpressionCount();
                    break;
                case ACTIVE_WORDS:
                    itemCount = expressionHeaderInfo.getActiveExpressionCount();
                    break;
            }
        }
        if (itemCount < 1) startLessonButton.setDisabledStyle();
        else startLessonButton.setEnabledStyle();
    }

    /**
     * Must run after selectedTab has been updated, so oldPos is compared with the new tab's
     * position. Moving from position 2 to 0 gives 2 > 0, which slides the title RIGHT; moving from
     * 0 to 1 slides it LEFT.
     */
    private void setButtonTitle(int oldPos) {
        if (!isAdded() || startLessonButton == null) {
            return;
        }
        UxMainButtonView.SlideDirection buttonAnimDirection = oldPos > tabType.getTabPosition(selectedTab) ? UxMainButtonView.SlideDirection.RIGHT : UxMainButtonView.SlideDirection.LEFT;
        startLessonButton.changeTitleWithSlideAnim(getResources().getString(selectedTab.getPracticeButtonTitleRes()), buttonAnimDirection);
        setButtonState();
    }

    /**
     * Changes whether the button is enabled, separate from the enabled or disabled look that
     * setButtonState applies.
     */
    private void setStartButtonEnabled(boolean enabled) {
        if (enabled) {
            startLessonButton.enableButton();
        } else {
            startLessonButton.disableButton(false);
        }
    }

    /**
     * Undoes the locking done in startExpressionLerner. The guard checks only the button and
     * header; the pager is used without a check.
     */
    private void setUIEnabled() {
        if (startLessonButton != null && expressionLearnerHeader != null) {
            UiUtils.setEnabledAll(expressionLearnerHeader, true);
            expressionViewPager.setSwipeable(true);
            startLessonButton.resetButton();
        }
    }

    private void showNotEnoughExpressionPopUp() {
        if (isExpressionLearnerActivity()) getExpressionLearnerActivity().showNotEnoughExpressionPopUp(startLessonButton, tabType, false);
    }

    /**
     * With at least one expression, the lesson timer is checked only when the context is an
     * ExpressionLearnerActivity. Any other host starts the lesson directly. With a count of 0 the
     * not-enough popup is shown instead.
     */
    private void startButtonClicked() {
        int count = 0;
        switch (selectedTab) {
            case UNKNOWN_WORDS:
                count = expressionHeaderInfo.getUnknownExpressionCount();
                break;
            case PASSIVE_WORDS:
                count = expressionHeaderInfo.getPassiveExpressionCount();
                break;
            case ACTIVE_WORDS:
                count = expressionHeaderInfo.getActiveExpressionCount();
                break;
        }

        if (count >= 1) {
            if (getContext() instanceof ExpressionLearnerActivity) {
                ExpressionLearnerActivity expressionLearnerActivity = ((ExpressionLearnerActivity) getContext());
                if (expressionLearnerActivity.lessonTimerAvailable() && !expressionLearnerActivity.hasTimeToSolveLessons()) {
                    expressionLearnerActivity.showRunOutOfTimeProPopup();
                    // The button is reset here because no request follows to reset it.
                    startLessonButton.resetButton();
                } else {
                    startExpressionLerner();
                }
            } else {
                startExpressionLerner();
            }
        } else showNotEnoughExpressionPopUp();
    }

    /**
     * Swiping and the header stay disabled while the request runs. setUIEnabled restores them on
     * error or on an empty lesson.
     */
    private void startExpressionLerner() {
        expressionViewPager.setSwipeable(false);
        UiUtils.setEnabledAll(expressionLearnerHeader, false);
        if (categoryId != null) getExpressionTestByCategory();
        else getExpressionTest();
    }

    /**
     * SmartTabLayout calls this once per position to build each tab view, passing the tab at that
     * position and the total number of tabs.
     */
    @Override
    public View createTabView(ViewGroup viewGroup, int i, PagerAdapter pagerAdapter) {
        return ExpressionLearnerTabView_.build(getContext(), tabType.getTabAtPosition(i), tabType.getTabsSize());
    }

    @Background
    protected void getExpressionTest() {
        if (!isAdded()) return;

        lessonManager.getExpressionTest(tabType.getExpressionType().getKey(), selectedTab.getExpressionGroup().getKey(), new Callback<LessonDTO>() {

            @Override
            public void failure(RetrofitError retrofitError) {
                 // Retry re-runs the whole request, and with it the isAdded check.
                 handleError(retrofitError, () -> getExpressionTest());
            }

            @Override
            public void success(LessonDTO lesson, Response response) {
                if (lesson != null) {
                    showExpressionLearner(lesson);
                    return;
                }
                // A successful response with no body is shown as an error with a fixed message,
                // and the same retry is offered.
                handleError(getResources().getString(R.string.lesson_null_error), () -> {
                    if (isAdded()) getExpressionTest();
                });
            }
        });
    }

    @Background
    protected void getExpressionTestByCategory() {
        if (!isAdded()) return;

        // Same flow as getExpressionTest, with categoryId added to the request.
        lessonManager.getExpressionTestByCategory(tabType.getExpressionType().getKey(), selectedTab.getExpressionGroup().getKey(),
                categoryId, new Callback<LessonDTO>() {

            @Override
            public void failure(RetrofitError retrofitError) {
                handleError(retrofitError, () -> getExpressionTestByCategory());
            }

            @Override
            public void success(LessonDTO lesson, Response response) {
                if (lesson != null) {
                    showExpressionLearner(lesson);
                    return;
                }
                handleError(getResources().getString(R.string.lesson_null_error), () -> {
                    if (isAdded()) getExpressionTestByCategory();
                });
            }
        });
    }

    /**
     * A null error falls through to the String overload with a generic message. Otherwise the
     * dialog text is the cause's toString, or an empty string when there is no cause.
     */
    @UiThread
    void handleError(RetrofitError error, SimpleSuccessCallback retryCallback) {
        if (!isAdded()) {
            return;
        }

        if (error != null) {
            setUIEnabled();
            if (getActivity() != null && isXActivityInstance()) {
                String errorText = error.getCause() != null ? error.getCause().toString() : "";
                getXActivity().handleError(new DialogMessage(errorText, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        // The fragment may have been detached while the dialog was open, so retry
                        // is skipped in that case.
                        if (isAdded()) retryCallback.success();
                    }
                }));
            }
        } else {
            handleError(getResources().getString(com.application.xeropan.R.string.unkonown_error_in_expression_learner_details_fragment), retryCallback);
        }
    }

    @AfterViews
    protected void init() {
        // Must come before setViewPager below so that SmartTabLayout builds its tabs through
        // createTabView.
        expressionTabBar.setCustomTabView(this);
        if (getXActivity() instanceof ExpressionLearnerActivity) {
            getXActivity().getTitleBar().setShadowInvisible(true);
            if (title != null && !title.isEmpty()){
                getXActivity().getTitleBar().setTitle(title);
            }
        }
        // The two-page layout has two list pages. The category and favourites layouts have three,
        // and an offscreen limit of 2 keeps all three pages alive from any position.
        switch (tabType) {
            case ACTIVE_AND_PASSIVE_EXPRESSIONS:
                FragmentPagerItems.Creator passiveActivePages = FragmentPagerItems.with(getActivity());
                passiveActivePages.add(ExpressionListFragment.class.getSimpleName(), ExpressionListFragment_.class);
                passiveActivePages.add(ExpressionListFragment.class.getSimpleName(), ExpressionListFragment_.class);
                pages = passiveActivePages.create();
                break;
            case CATEGORY_EXPRESSIONS:
            case FAVOURITE_EXPRESSIONS:
                FragmentPagerItems.Creator build = FragmentPagerItems.with(getActivity());
                build.add(ExpressionListFragment.class.getSimpleName(), ExpressionListFragment_.class);
                build.add(ExpressionListFragment.class.getSimpleName(), ExpressionListFragment_.class);
                build.add(ExpressionListFragment.class.getSimpleName(), ExpressionListFragment_.class);
                pages = build.create();
                expressionViewPager.setOffscreenPageLimit(2);
                break;
        }
        adapter = new ExpressionLearnerAdapter(getChildFragmentManager(), pages);

        expressionViewPager.setSwipeable(true);

        // The adapter is set before the pager is given to the tab bar, because SmartTabLayout
        // builds its tabs from the pager's adapter.
        expressionViewPager.setAdapter(adapter);
        expressionTabBar.setViewPager(expressionViewPager);

        // One indicator colour per tab position, taken from each tab's colour resource.
        int colors[] = new int[tabType.getTabsSize()];
        for (int i=0; i < tabType.getTabsSize(); i++) {
            colors[i] = getResources().getColor(tabType.getTabAtPosition(i).getColorRes());
        }
        expressionTabBar.setSelectedIndicatorColors(colors);
        expressionTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selections before initialisation are ignored; initFirstPage handles the starting
                // tab.
                if (tabInitialized) {
                    // Read before selectedTab is overwritten so setButtonTitle can pick the slide
                    // direction.
                    int oldPos = tabType.getTabPosition(selectedTab);
                    selectedTab = tabType.getTabAtPosition(position);
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ((ExpressionLearnerTabView) expressionTabBar.getTabAt(i)).itemSelected(i==position);
                    }
                    setButtonTitle(oldPos);
                    if (adapter != null) {
                        if (tabType != null && tabType.getExpressionType() != null) {
                            if (adapter.getPage(position) != null) {

                                ((ExpressionListFragment) adapter.getPage(position))
                                        .bind(selectedTab, tabType.getExpressionType(), ExpressionLearnerDetailsFragment.this,
                                                categoryId, enableTabRefresh);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Initialisation is triggered from the first scroll callback rather than from
                // init.
                if (!tabInitialized) {
                    int tabPosition = tabType.getTabPosition(selectedTab);
                    initFirstPage(tabPosition);
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageSelected: ");
            }
        });

        // The title comes from the starting tab; setButtonTitle replaces it with a slide animation
        // on later tab changes.
        startLessonButton.bind(getResources().getString(selectedTab.getPracticeButtonTitleRes()), view -> startButtonClicked());

        // Stays disabled until updateTabBar supplies counts.
        setStartButtonEnabled(false);
    }

    /**
     * Only after the first page is set up, including on return from the lesson screen: the UI is
     * unlocked, the button is disabled again until fresh counts arrive, and the visible page is
     * refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (tabInitialized) {
            setUIEnabled();
            setStartButtonEnabled(false);
            refreshCurrentPage(tabType.getTabPosition(selectedTab));
        }
    }

    /**
     * Does nothing if the page at that position has not been created. The loop also marks the page
     * that was just refreshed.
     */
    protected void refreshCurrentPage(int position) {
        if (adapter != null && adapter.getPage(position) != null) {
            // Refresh the current page, then mark every page as needing a refresh
            ((ExpressionListFragment) adapter.getPage(position)).refresh();

            for (int i = 0; i < adapter.getCount(); i++)
                if (adapter.getPage(i) != null) ((ExpressionListFragment) adapter.getPage(i)).needToRefresh();
        }
    }

    /**
     * An invalid lesson goes to the error dialog. A valid lesson with no expression tests unlocks
     * the UI and shows the not-enough popup. Otherwise the lesson screen is started for result
     * with request code 2000.
     */
    @UiThread
    void showExpressionLearner(LessonDTO lesson) {
        if (!isAdded()) {
            return;
        }

        if (lesson.isValid()) {
            if (lesson.getExpressionTests() == null || lesson.getExpressionTests().size() == 0) {
                setUIEnabled();
                showNotEnoughExpressionPopUp();
            } else {
                // True only for the category layout with the unknown-words tab selected.
                boolean unknownExpressionExercise = (tabType != null && selectedTab != null && (tabType.equals(ExpressionLearnerType.CATEGORY_EXPRESSIONS)) && selectedTab.equals(ExpressionLearnerTab.UNKNOWN_WORDS));
                ContentActivity_.intent(this).lesson(lesson).unknownExpressionExercise(unknownExpressionExercise).startForResult(2000);
                // The button is reset half a second after launch, and only if the fragment is
                // still attached by then.
                new Handler().postDelayed(() -> {
                    if (isAdded())
                        startLessonButton.resetButton();
                }, 500);
            }
        } else {
            // Retry requests the lesson again from the server.
            handleError(lesson.getErrorMessage(), () -> {
                // Re-checks attachment and categoryId when the retry fires, so the same endpoint
                // choice as startExpressionLerner applies.
                if (!isAdded()) return;
                if (categoryId != null) getExpressionTestByCategory();
                else getExpressionTest();
            });
        }
    }

    /**
     * ExpressionTabController callback. Null info, or a call made before the tab bar view is
     * bound, is ignored. Otherwise it stores the counts, enables the button, updates the counters
     * and restyles the button.
     */
    @Override
    public void updateTabBar(ExpressionHeaderInfoDTO expressionHeaderInfo) {
        if(null != expressionHeaderInfo && null != expressionTabBar){
            this.expressionHeaderInfo = expressionHeaderInfo;
            setStartButtonEnabled(true);
            updateTabCounters(expressionHeaderInfo);
            setButtonState();
        }
    }

    /**
     * Tab index to count mapping. In the two-page layout, 0 is passive and 1 is active. In the
     * three-page layout, 0 is unknown, 1 is passive and 2 is active. After this runs, later bind
     * calls receive enableTabRefresh false.
     */
    protected void updateTabCounters(ExpressionHeaderInfoDTO expressionHeaderInfo) {
        this.enableTabRefresh = false;
        switch (tabType) {
            case ACTIVE_AND_PASSIVE_EXPRESSIONS:
                ((ExpressionLearnerTabView) expressionTabBar.getTabAt(0)).setTabCounter(expressionHeaderInfo.getPassiveExpressionCount());
                ((ExpressionLearnerTabView) expressionTabBar.getTabAt(1)).setTabCounter(expressionHeaderInfo.getActiveExpressionCount());
                break;
            case CATEGORY_EXPRESSIONS:
            case FAVOURITE_EXPRESSIONS:
                ((ExpressionLearnerTabView) expressionTabBar.getTabAt(0)).setTabCounter(expressionHeaderInfo.getUnknownExpressionCount());
                ((ExpressionLearnerTabView) expressionTabBar.getTabAt(1)).setTabCounter(expressionHeaderInfo.getPassiveExpressionCount());
                ((ExpressionLearnerTabView) expressionTabBar.getTabAt(2)).setTabCounter(expressionHeaderInfo.getActiveExpressionCount());
                break;
        }
    }

    /**
     * Unlocks the UI even when no dialog can be shown because the host is not an XActivity.
     */
    @UiThread
    void handleError(String message, SimpleSuccessCallback retryCallback) {
        if (!isAdded()) {
            return;
        }

        setUIEnabled();
        if (getActivity() != null && isXActivityInstance()) {
            // Retry runs only if the fragment is still attached when it is pressed.
            getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    if (isAdded()) retryCallback.success();
                }
            }));
        }

    }

}
