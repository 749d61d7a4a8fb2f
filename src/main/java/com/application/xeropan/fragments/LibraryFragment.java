/*
 * Builds the library screen: three skill buttons that each launch an activity, a horizontally
 * scrolling, paged list of weekly lesson cards loaded from the web service, a full-catalogue
 * button, a pro banner and, for signed-in non-pro users under a time limit, a lesson timer. Lesson
 * data goes from getWeeklyLessons callbacks into updateDailyLessonAdapter, which rebuilds the
 * list, or addItems, which appends a page, and the adapter's click listener opens lessons or
 * details, shows the pro popup or drops the tutorial card. isAlreadyInitialized, set by the first
 * startBinding, decides whether lifecycle calls and events load the lessons for the first time or
 * refresh them. openedItemPosition links the card that was opened to the DailyLessonCloseEvent
 * that follows. The fragment is on the ServiceBus from onCreate to onDetach and reacts to pro,
 * purchase, shop, badge, login and lesson-close events.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.ChatBotListActivity_;
import com.application.xeropan.ExpressionLearnerActivity_;
import com.application.xeropan.GrammarActivity_;
import com.application.xeropan.LessonCatalogueActivity_;
import com.application.xeropan.LessonDetailsActivity_;
import com.application.xeropan.R;
import com.application.xeropan.adapters.DailyLessonCardAdapter;
import com.application.xeropan.adapters.RecyclerViewAdapterBase;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.core.event.DailyLessonCloseEvent;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.PurchaseFlowEvent;
import com.application.xeropan.core.event.ShopReadyAndConnectedEvent;
import com.application.xeropan.core.event.ShowProBannerEvent;
import com.application.xeropan.core.event.TimerClickEvent;
import com.application.xeropan.core.event.UpdateExpressionLearnerButtonBadgeEvent;
import com.application.xeropan.core.event.UserLoggedInEvent;
import com.application.xeropan.game.BaseIslandActivity;
import com.application.xeropan.interfaces.DailyLessonItemClickListener;
import com.application.xeropan.models.LessonInfoDTO;
import com.application.xeropan.models.dto.BadgeInfo;
import com.application.xeropan.models.dto.DailyLessonsDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.modules.tooltip.TooltipManager;
import com.application.xeropan.modules.tooltip.TooltipType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.CardStyleHolder;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.logic.ShopProvider;
import com.application.xeropan.shop.view.ProBannerView;
import com.application.xeropan.tests.LessonTimer;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.LessonCardView;
import com.application.xeropan.views.LibraryButtonView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_library)
public class LibraryFragment extends XFragment {
    private static final String TAG = LibraryFragment.class.getSimpleName() + "-->";

    @ViewById
    protected LibraryButtonView expressionLearnerButton;
    @ViewById
    protected LibraryButtonView teachBotButton;
    @ViewById
    protected LibraryButtonView grammarButton;
    @ViewById
    protected ProBannerView proBanner;
    @ViewById
    protected RecyclerView weeklyLessonRecycleView;
    @ViewById
    protected TextView weeklyLessonsSectionTitle;
    @ViewById
    protected LinearLayout fullCatalogueButton;
    @ViewById
    protected CircularProgressView fullCatalogueLoading;
    @ViewById
    protected RelativeLayout buttonContainer;
    @ViewById
    protected ImageView fullCatalogueIcon;
    @ViewById
    protected TextView fullCatalogueText;
    @ViewById
    protected TextView remainingTimeUntilBlock;
    @ViewById
    protected CircularProgressView timerProgressBar;
    @ViewById
    protected CardView remainingTimeUntilBlockContainer;
    @ViewById
    protected FrameLayout notchContainer;
    @Bean
    protected WebServerService webServerService;
    @Bean
    protected LessonManager lessonManager;
    @Bean
    protected SalesFlowManager salesFlowManager;
    @Bean
    protected TooltipManager tooltipManager;
    @Bean
    protected AnalyticsManager analyticsManager;
    protected SimplePopupHelper simplePopupHelper;
    /**
     * Fetched lazily in addTimeInLessonsCallback the first time the timer flow runs; set back to
     * null when the user becomes pro, and later code checks it before use.
     */
    protected LessonTimer lessonTimer;
    /**
     * Set when the timer flow starts, when a timer resync retry happens and when a session
     * restarts; addTimeInLessonsCallback rebinds the banner once and then clears it.
     */
    protected boolean needRefreshProBannerForLessonTimer;
    protected DailyLessonCardAdapter adapter;
    private DailyLessonItemClickListener dailyLessonItemClickListener;
    /**
     * False until the first startBinding; after that onResume, startBinding and the login event
     * refresh the list instead of doing the first load, and onStart restarts the banner.
     */
    private boolean isAlreadyInitialized;
    /**
     * Raised by any PurchaseFlowEvent; the next onResume skips one refresh because of it and
     * clears it.
     */
    private boolean purchaseFlowStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering only in onDetach means events can arrive
        // before views are bound or after they are gone, hence the isAdded and null guards in the
        // handlers.
        ServiceBus.register(this);
    }

    @AfterViews
    protected void init() {
        simplePopupHelper = new SimplePopupHelper();
        // Each skill button logs its analytics event, starts its activity and then turns off all
        // three buttons, so a second tap cannot launch another activity; onStart and onResume turn
        // them back on when the user returns.
        expressionLearnerButton.bind(LibraryButtonView.Type.EXPRESSION_LEARNER, null,
                view -> {
                    analyticsManager.trackEvent(AnalyticsManager.CTAEvent.START_WORD_LEARNER);
                    ExpressionLearnerActivity_.intent(getContext()).start();
                    setButtonsClickable(false);
                });

        teachBotButton.bind(LibraryButtonView.Type.TEACH_BOT, null,
                view -> {
                    analyticsManager.trackEvent(AnalyticsManager.CTAEvent.START_SPEAK_BOT);
                    // The chatbot and grammar screens get the app's current island as their level;
                    // the expression learner gets no level.
                    ChatBotListActivity_.intent(getContext()).level(app.getCurrentIsland()).start();
                    setButtonsClickable(false);
                });

        grammarButton.bind(LibraryButtonView.Type.GRAMMAR, null,
                view -> {
                    analyticsManager.trackEvent(AnalyticsManager.CTAEvent.START_GRAMMAR);
                    GrammarActivity_.intent(getContext()).level(app.getCurrentIsland()).start();
                    setButtonsClickable(false);
                });

        // The timer chip only broadcasts a TimerClickEvent tagged with the island place and
        // "skills"; it opens nothing itself, and does nothing once the fragment is detached.
        remainingTimeUntilBlockContainer.setOnClickListener(view -> {
            if (isAdded()) {
                ServiceBus.triggerEvent(new TimerClickEvent(TimerClickEvent.Place.ISLAND, "skills"));
            }
        });

        // Subclassing the adapter routes its paging request for page N to fetchPage, whose success
        // appends the page through addItems.
        adapter = new DailyLessonCardAdapter(
                new CardStyleHolder(R.drawable.base_rounded_card_frame, R.drawable.red_circle_badge)) {
            @Override
            public void addNewItems(int page) {
                fetchPage(page);
            }
        };

        // The openedItemPosition parameter shadows the field of the same name. The field is
        // written in the INFO and OPEN_LESSON branches.
        dailyLessonItemClickListener = (view, openedItemPosition, action) -> {
            // getItem is read with the clicked position before the switch; the INFO and
            // OPEN_LESSON branches check the result for null, but the other branches do not use
            // it.
            LessonDTO lessonDTO = adapter.getItem(openedItemPosition);
            switch (action) {
                case INFO:
                    if (lessonDTO != null) {
                        LessonDetailsActivity_.intent(getContext())
                                .lessonId(lessonDTO.getId())
                                .lessonType(lessonDTO.getLessonType())
                                .lessonName(lessonDTO.getName())
                                .lessonCompleted(lessonDTO.getBestResult() > 0)
                                .lessonLocked(lessonDTO.getSubscriptionState() == null ||
                                        lessonDTO.getSubscriptionState().equals(SubscriptionState.LOCKED))
                                .parentRequestCode(DAILY_LESSON_CLOSE_REQUEST_CODE).start();
                        this.openedItemPosition = openedItemPosition;
                    }
                    break;
                case OPEN_LESSON:
                    // Only real lessons start: the tutorial card, skeleton placeholders and cards
                    // with id 0 are ignored, and the opened position is stored only in that case.
                    if (lessonDTO != null && !lessonDTO.getCardType().equals(LessonCardView.CardType.TUTORIAL_CARD) && !lessonDTO.isSkeleton() && lessonDTO.getId() != 0) {
                        this.openedItemPosition = openedItemPosition;
                        // If the lesson times out, a LESSON_LIMIT_CARD is inserted right after the
                        // opened card, using the position captured at click time: a lesson opened
                        // at index 2 gets the limit card at index 3.
                        lessonManager.startLesson(getContext(), lessonDTO, DAILY_LESSON_CLOSE_REQUEST_CODE, new LessonManager.OnLessonTimeOutCallback() {
                            @Override
                            public void onScheduledRestart() {
                                RecyclerViewAdapterBase adapter = LibraryFragment.this.adapter;
                                LessonDTO timeOut = new LessonDTO(LessonCardView.CardType.LESSON_LIMIT_CARD);
                                adapter.add(openedItemPosition + 1, timeOut);
                                adapter.notifyItemInserted(openedItemPosition + 1);
                            }
                        });
                    }
                    break;
                case OPEN_PRO_OFFER:
                    // Pro users get nothing from the offer card; for others, showProPopUp still
                    // needs a ShopProvider host to show anything.
                    if (!salesFlowManager.isUserPro()) {
                        showProPopUp();
                    }
                    break;
                case TUTORIAL_OK:
                    // Dismissing the tutorial removes that card and redraws the whole list, which
                    // shifts every later card down one index.
                    adapter.remove(openedItemPosition);
                    adapter.notifyDataSetChanged();
                    break;
            }
        };
        adapter.setClickListener(dailyLessonItemClickListener);

        // Placeholder cards fill the list before the first response arrives;
        // updateDailyLessonAdapter clears them when real data comes.
        setupShimmerSkeleton();

        // The list scrolls horizontally; with no item animator, the insert and change
        // notifications used elsewhere redraw cards without animation.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        weeklyLessonRecycleView.setLayoutManager(layoutManager);
        weeklyLessonRecycleView.setHasFixedSize(true);
        weeklyLessonRecycleView.setItemAnimator(null);
        adapter.setHasStableIds(true);
        weeklyLessonRecycleView.setAdapter(adapter);

        // The notch height can only be applied once the view has been laid out, so the work waits
        // for the first global layout.
        notchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (notchContainer != null) {
                    // Only needed once
                    notchContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Only notch devices get a spacer sized to the notch, and only there does the
                    // banner drive it: the spacer shrinks while the banner shows and grows back
                    // when it hides.
                    if (UiUtils.hasNotch(getXActivity())) {
                        notchContainer.getLayoutParams().height = UiUtils.getNotchHeight(getXActivity());
                        notchContainer.requestLayout();

                        proBanner.setProBannerVisibilityListener(visible -> {
                            if (isAdded()) {
                                setNotchContainerVisibility(!visible);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On returning from a launched activity, the skill buttons lose their progress, become
        // clickable again and the catalogue button stops loading, so everything can be used again.
        resetButtons();
        setButtonsClickable(true);
        setCatalogueButtonLoading(false);
        openCatalogueInProgress = false;
        // Before the first startBinding nothing is refreshed here. Afterwards one refresh is
        // skipped right after a purchase flow, and a rebuild is forced only when the timer applies
        // and already exists.
        if (isAlreadyInitialized) {
            if (!purchaseFlowStarted) {
                refreshDailyLessons(lessonTimerAvailable() && lessonTimer != null);
            }
            purchaseFlowStarted = false;
        }
    }

    @Override
    public void onStart() {
        resetButtons();
        setButtonsClickable(true);
        // The banner is only restarted once startBinding has bound it; before that there is
        // nothing to restart.
        if (isAlreadyInitialized && proBanner != null) {
            proBanner.restart(getXActivity());
        }
        super.onStart();
    }

    private void resetButtons() {
        // All three buttons must be bound, so calls before view injection do nothing.
        if (expressionLearnerButton != null && teachBotButton != null && grammarButton != null) {
            expressionLearnerButton.hideProgress();
            teachBotButton.hideProgress();
            grammarButton.hideProgress();
        }
    }

    private void setButtonsClickable(boolean isClickable) {
        if (expressionLearnerButton != null && teachBotButton != null && grammarButton != null) {
            expressionLearnerButton.setButtonClickable(isClickable);
            teachBotButton.setButtonClickable(isClickable);
            grammarButton.setButtonClickable(isClickable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the timer applies, the remaining-time text is replaced by a spinner after a short
        // delay; the timer callback puts the text back when the screen returns.
        if (lessonTimerAvailable() && lessonTimer != null) {
            setRemainingTimerUntilBlockLoading(true);
        }
    }

    @Override
    public void onStop() {
        // The banner is only paused when the sales flow reports a banner, matching the cases in
        // which it was bound visible.
        if (proBanner != null && salesFlowManager.hasProBanner()) {
            proBanner.pause();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dailyLessonItemClickListener != null) {
            dailyLessonItemClickListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ServiceBus.unregister(this);
    }

    public BaseIslandActivity getBaseIslandActivity() {
        // Returns null when the host is any other activity, so callers must check the result.
        if (getActivity() instanceof BaseIslandActivity) {
            return (BaseIslandActivity) getActivity();
        }
        return null;
    }

    @Override
    public void startBinding() {
        super.startBinding();
        if (!isAlreadyInitialized) {
            getDailyLessons();
            isAlreadyInitialized = true;
            if (lessonTimerAvailable()) {
                needRefreshProBannerForLessonTimer = true;
                addTimeInLessonsCallback();
            } else {
                proBanner.bind(getXActivity(), salesFlowManager.hasProBanner() ? ProBannerView.VisibilityState.VISIBLE : ProBannerView.VisibilityState.NOT_VISIBLE);
            }
        } else {
            refreshDailyLessons(lessonTimerAvailable() && lessonTimer != null);
        }
    }

    @Background
    protected void getDailyLessons() {
        webServerService.getWeeklyLessons(0, new Callback<DailyLessonsDTO>() {
            @Override
            public void success(DailyLessonsDTO weeklyLessonsDTO, Response response) {
                if (isAdded() && weeklyLessonRecycleView != null) {
                    setDailyLessonContainerVisibility(weeklyLessonsDTO);
                    updateDailyLessonAdapter(weeklyLessonsDTO);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    // The dialog text is the cause's toString, or an empty string when there is no
                    // error or cause; Retry repeats the load only if the fragment is still
                    // attached.
                    String msg = error != null && error.getCause() != null ? error.getCause().toString() : "";
                    getXActivity().handleError(new DialogMessage(msg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (isAdded()) {
                                getDailyLessons();
                            }
                        }
                    }));
                }
            }
        });
    }

    private void setDailyLessonContainerVisibility(DailyLessonsDTO dailyLessonsDTO) {
        // A missing DTO or a null lesson list hides the title, list and catalogue button; an empty
        // but non-null list keeps them visible.
        if (dailyLessonsDTO == null || dailyLessonsDTO.getLessons() == null) {
            fullCatalogueButton.setVisibility(View.GONE);
            weeklyLessonsSectionTitle.setVisibility(View.GONE);
            weeklyLessonRecycleView.setVisibility(View.GONE);
        } else {
            fullCatalogueButton.setVisibility(View.VISIBLE);
            weeklyLessonsSectionTitle.setVisibility(View.VISIBLE);
            weeklyLessonRecycleView.setVisibility(View.VISIBLE);
        }
    }

    // Refetches the lessons (up to 3 times) while the timer still allows lessons but the first lesson is not available yet
    private void checkTimerCorrectness(DailyLessonsDTO dailyLessonsDTO) {
        if (lessonTimerAvailable()) {
            // The retry counter is checked before it is increased, so counts 0, 1 and 2 pass and
            // trigger a forced refresh. That refresh's success schedules another check one second
            // later, so the loop repeats. At 3, or once the first lesson is AVAILABLE, the else
            // branch resets the counter to 0.
            if (adapter != null && timerSyncRetryCount <= 2 && lessonTimer != null && lessonTimer.hasTimeToSolveLessons() && dailyLessonsDTO != null && dailyLessonsDTO.getLessons() != null && dailyLessonsDTO.getLessons().size() > 0 &&
                    dailyLessonsDTO.getLessons().get(0) != null && dailyLessonsDTO.getLessons().get(0).getSubscriptionState() != null
                    && dailyLessonsDTO.getLessons().get(0).getSubscriptionState() != SubscriptionState.AVAILABLE) {
                timerSyncRetryCount++;
                needRefreshProBannerForLessonTimer = true;
                refreshDailyLessons(true);
            } else {
                timerSyncRetryCount = 0;
            }
        }
    }

    /**
     * With isDelayed the swap is posted 300 ms later and checks the text view again, since the
     * view may be gone by then; the immediate branch swaps right away.
     */
    public void setRemainingTimerUntilBlockLoading(boolean isDelayed) {
        if (remainingTimeUntilBlockContainer != null) {
            if (isDelayed) {
                new Handler().postDelayed(() -> {
                    if (remainingTimeUntilBlock != null) {
                        remainingTimeUntilBlock.setVisibility(View.INVISIBLE);
                        timerProgressBar.setVisibility(View.VISIBLE);
                    }
                }, 300);
            } else {
                remainingTimeUntilBlock.setVisibility(View.INVISIBLE);
                timerProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sent with every lesson and details launch from this fragment, so onDailyLessonCloseEvent can
     * ignore close events from other screens.
     */
    private static final int DAILY_LESSON_CLOSE_REQUEST_CODE = 12341;

    /**
     * Counts forced refreshes in the current resync loop of checkTimerCorrectness.
     */
    private int timerSyncRetryCount = 0;

    @UiThread
    protected void updateDailyLessonAdapter(DailyLessonsDTO response) {
        if (response != null && response.getLessons() != null) {
            adapter.clear();

            if (shouldTooltipShow()) {
                adapter.add(new LessonDTO(LessonCardView.CardType.TUTORIAL_CARD));
            }

            adapter.addAll(response.getLessons());

            if (showSpecialCard()) {
                LessonDTO pro = new LessonDTO(LessonCardView.CardType.SPECIAL_CARD);
                adapter.add(pro);
            }

            adapter.notifyDataSetChanged();

            // The adapter is marked as able to load more pages; showLoading is called only when
            // the response names a non-empty next page.
            adapter.setIsNewItems(true);

            if (response.getNext() != null && !response.getNext().equals("")) {
                adapter.showLoading();
            }
        }
    }

    final void showProPopUp() {
        // The popup needs a host that implements ShopProvider; any other host makes the offer card
        // do nothing.
        if (getActivity() instanceof ShopProvider) {
            ((ShopProvider) getActivity()).getShop().showProPopup(getXActivity(), ProPopUpFactory.Type.CATALOGUE_PRO);
        }
    }

    private boolean showSpecialCard() {
        return !salesFlowManager.isUserPro();
    }

    private boolean shouldTooltipShow() {
        return tooltipManager.shouldShow(TooltipType.DAILY_LESSON);
    }

    @Background
    public void refreshDailyLessons(boolean shouldRefreshTimerUntilBlock) {
        // DEFAULT_CARD_POSITION is the index of the first real lesson, 1 when the tutorial card is
        // at 0. It is fixed from the tooltip state when the refresh starts, not when the response
        // arrives.
        final boolean hasTooltip = shouldTooltipShow();
        final int DEFAULT_CARD_POSITION = hasTooltip ? 1 : 0;

        webServerService.getWeeklyLessons(0, new Callback<DailyLessonsDTO>() {
            @Override
            public void success(DailyLessonsDTO dailyLessonsDTO, Response response) {
                if (isAdded()) {
                    setDailyLessonContainerVisibility(dailyLessonsDTO);
                    // Rebuild the cards when the first lesson changed or a refresh is forced
                    if (dailyLessonsDTO != null && dailyLessonsDTO.getLessons() != null && dailyLessonsDTO.getLessons().size() > 0) {
                        // The list is rebuilt only if it already has a card at that index and
                        // either that card's id differs from the first fetched lesson or a rebuild
                        // was forced. For example, with [tutorial, lesson 17, ...] and a first
                        // lesson of 17, nothing changes unless forced; a first lesson of 23
                        // rebuilds the list.
                        if (adapter != null && adapter.size() >= DEFAULT_CARD_POSITION + 1 && adapter.getItem(DEFAULT_CARD_POSITION) != null &&
                                (dailyLessonsDTO.getLessons().get(0).getId() != adapter.getItem(DEFAULT_CARD_POSITION).getId() || shouldRefreshTimerUntilBlock)) {
                            updateDailyLessonAdapter(dailyLessonsDTO);
                        }
                    }

                    // While the timer applies, its callback is attached again and the lesson state
                    // is checked one second later. If a limit exists but the timer does not apply
                    // (no user, or a pro user), a visible timer chip is hidden.
                    if (lessonTimerAvailable()) {
                        addTimeInLessonsCallback();
                        new Handler().postDelayed(() -> {
                            if (isAdded()) {
                                checkTimerCorrectness(dailyLessonsDTO);
                            }
                        }, 1000);
                    } else if (hasTimeInLessonsLimit()) {
                        if (remainingTimeUntilBlockContainer != null && remainingTimeUntilBlockContainer.getVisibility() != View.GONE) {
                            hideRemainingTimeUntilBlockContainer();
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    String msg = error != null && error.getCause() != null ? error.getCause().toString() : "";
                    getXActivity().handleError(new DialogMessage(msg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (isAdded()) {
                                // Retry refreshes without forcing, so the list is rebuilt only if
                                // the first lesson changed.
                                refreshDailyLessons(false);
                            }
                        }
                    }));
                }
            }
        });
    }

    private boolean lessonTimerAvailable() {
        // The timer applies only when a lesson time limit exists and a signed-in user is not pro.
        return hasTimeInLessonsLimit() && app.getSignedInUser() != null && !app.getSignedInUser().isPro();
    }

    protected void setupShimmerSkeleton() {
        // The list always starts with three cards: the tutorial card or a LessonDTO(true)
        // placeholder first, then two more placeholders.
        if (shouldTooltipShow()) {
            adapter.add(new LessonDTO(LessonCardView.CardType.TUTORIAL_CARD));
        } else {
            adapter.add(new LessonDTO(true));
        }

        adapter.add(new LessonDTO(true));
        adapter.add(new LessonDTO(true));
    }

    @Background
    void reFetchLesson(final int lessonId) {
        webServerService.getLessonInfo(lessonId, new Callback<LessonInfoDTO>() {
            @Override
            public void success(LessonInfoDTO lessonInfo, Response response) {
                LessonDTO lessonDTO = adapter.getItem(openedItemPosition);
                adapter.refresh(openedItemPosition, updateLessonWithResult(lessonDTO, lessonInfo.getBestResult()));
                adapter.notifyItemChanged(openedItemPosition);
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    String msg = error != null && error.getCause() != null ? error.getCause().toString() : "";
                    getXActivity().handleError(new DialogMessage(msg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (isAdded()) {
                                reFetchLesson(lessonId);
                            }
                        }
                    }));
                }
            }
        });
    }

    private LessonDTO updateLessonWithResult(LessonDTO lessonDTO, int bestResult) {
        // Mutates the given card in place and returns the same object, so refresh receives the
        // card that is already in the adapter.
        lessonDTO.setBestResult(bestResult);

        return lessonDTO;
    }

    /**
     * Index of the card last opened through INFO or OPEN_LESSON; read by onDailyLessonCloseEvent,
     * removeBadge and reFetchLesson.
     */
    int openedItemPosition;

    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        // On turning pro, a special card at the end of the list is removed and a forced refresh
        // follows. The banner is set NOT_VISIBLE for every event that arrives while the fragment
        // is attached.
        if (isAdded()) {
            if (event.isUserPro()) {
                if (adapter.getItem(adapter.size() - 1).getCardType() != null && adapter.getItem(adapter.size() - 1).getCardType().equals(LessonCardView.CardType.SPECIAL_CARD)) {
                    adapter.remove(adapter.size() - 1);
                    adapter.notifyDataSetChanged();
                }
                refreshDailyLessons(true);
            }
            proBanner.bind(getXActivity(), ProBannerView.VisibilityState.NOT_VISIBLE);
        }

        // This part runs outside the isAdded check. A visible timer chip is hidden, the timer
        // stops looking for a restart and is dropped, so lessonTimerAvailable-based code later
        // gets it again only for a non-pro user.
        if (remainingTimeUntilBlockContainer != null && remainingTimeUntilBlockContainer.getVisibility() == View.VISIBLE) {
            hideRemainingTimeUntilBlockContainer();
            if (lessonTimer != null) {
                lessonTimer.stopLookingForRestartTimer();
            }
            lessonTimer = null;
        }
    }

    @Subscribe
    public void onPurchaseFlowStartedEvent(final PurchaseFlowEvent event) {
        // Any non-null event sets the flag; onResume reads it and clears it.
        if (event != null) {
            purchaseFlowStarted = true;
        }

    }

    @Subscribe
    public void onUpdateExpressionLearnerButtonBadgeEvent(UpdateExpressionLearnerButtonBadgeEvent event) {
        if (event != null && event.getBadgeInfo() != null) {
            updateBadges(event.getBadgeInfo());
        }
    }

    private void updateBadges(BadgeInfo badgeInfo) {
        // Badge info only ever reaches the expression learner button.
        expressionLearnerButton.updateBadge(badgeInfo);
    }

    @Subscribe
    public void onUserLoggedInEvent(final UserLoggedInEvent event) {
        Log.d(TAG, "onUserLoggedInEvent");

        // Before the first startBinding, the login does nothing, because startBinding does the
        // first load itself.
        if (isAlreadyInitialized) {
            getDailyLessons();
        }
    }

    /**
     * The banner is priced through the shop, so it is bound again once the shop is connected.
     */
    @Subscribe
    public void onShopReadyAndConnectedEvent(ShopReadyAndConnectedEvent event) {
        // The event object is not used by the handler, so null is passed.
        onShowProBannerEvent(null);
    }

    @Subscribe
    public void onShowProBannerEvent(ShowProBannerEvent event) {
        if (proBanner != null) {
            // Binds the banner visible or hidden from the sales flow's current hasProBanner answer
            // each time the event fires.
            proBanner.bind(getXActivity(), salesFlowManager.hasProBanner() ? ProBannerView.VisibilityState.VISIBLE : ProBannerView.VisibilityState.NOT_VISIBLE);
        }
    }

    @Subscribe
    public void onDailyLessonCloseEvent(DailyLessonCloseEvent event) {
        // Only closes carrying this fragment's request code count. SUCCESS refreshes the opened
        // card's best result; any other result only clears its new-badge.
        if (DAILY_LESSON_CLOSE_REQUEST_CODE == event.getRequestCode()) {
            if (event.getResultCode().equals(DailyLessonCloseEvent.ResultCode.SUCCESS)) {
                reFetchLesson(adapter.getItem(openedItemPosition).getId());
            } else {
                removeBadge(openedItemPosition);
            }
        }
    }

    private void removeBadge(int position) {
        // The card is refreshed only the first time it is seen, so closing the same lesson again
        // does not redraw it.
        if (!adapter.getItem(position).seenBefore()) {
            adapter.getItem(position).setSeenBefore(true);
            adapter.refresh(position, adapter.getItem(position));
        }
    }

    @UiThread
    protected void addTimeInLessonsCallback() {
        if (isAdded()) {
            if (lessonTimer == null) {
                lessonTimer = LessonTimer_.getInstance_(getContext());
            }
            if (needRefreshProBannerForLessonTimer && salesFlowManager.hasProBanner()) {
                proBanner.bind(getXActivity(), salesFlowManager.hasProBanner() ? ProBannerView.VisibilityState.VISIBLE : ProBannerView.VisibilityState.NOT_VISIBLE);
                needRefreshProBannerForLessonTimer = false;
            }
            LessonTimer.LessonTimerCallback callback = new LessonTimer.LessonTimerCallback() {
                @Override
                public void provideInitialAvailableTime(String time) {
                    // Also replaces the onPause spinner: the text fades in over 200 ms only if it
                    // was hidden, so repeated calls just update the text.
                    if (remainingTimeUntilBlock != null) {
                        remainingTimeUntilBlock.setText(time);
                        if (remainingTimeUntilBlock.getVisibility() != View.VISIBLE) {
                            remainingTimeUntilBlock.setVisibility(View.VISIBLE);
                            timerProgressBar.setVisibility(View.GONE);
                            AnimationHelper.alphaFadeInAnimation(remainingTimeUntilBlock, 200);
                        }
                    }
                }

                @Override
                public void onAvailableTimeTick(String time) {
                }

                @Override
                public void onRemainingTimeUntilSessionRestartTick(String time) {
                    // The first restart tick switches the banner into timer mode with its intro
                    // animation; every tick then writes the remaining time into it.
                    if (proBanner != null) {
                        if (!proBanner.isBoundAsLessonLimitTimer()) {
                            proBanner.startLessonTimerInAnim();
                        }
                        proBanner.setRemainingTimeUntilSessionRestart(time);
                    }
                }

                @Override
                public void onSessionRestarted() {
                    // When a session restarts, a banner in timer mode animates out and is flagged
                    // for rebinding, and once initialized a forced refresh reloads the
                    // now-available lessons.
                    if (isAdded() && proBanner != null) {
                        if (proBanner.isBoundAsLessonLimitTimer()) {
                            needRefreshProBannerForLessonTimer = true;
                            Log.d("XTIMER->", "onSessionRestarted: called");
                            proBanner.startLessonTimerOutAnim();
                        }
                        if (isAlreadyInitialized) {
                            refreshDailyLessons(true);
                        }
                    }
                }
            };
            // The current value is shown before the callback is registered, so the chip has text
            // before the timer reports anything.
            remainingTimeUntilBlock.setText(lessonTimer.getFormattedAvailableTime());
            if (remainingTimeUntilBlock.getVisibility() != View.VISIBLE) {
                remainingTimeUntilBlock.setVisibility(View.VISIBLE);
                timerProgressBar.setVisibility(View.GONE);
                AnimationHelper.alphaFadeInAnimation(remainingTimeUntilBlock, 200);
            }
            remainingTimeUntilBlockContainer.setVisibility(View.VISIBLE);
            lessonTimer.addLessonTimerCallback(callback, "skills");
        }
    }

    @UiThread
    protected void hideRemainingTimeUntilBlockContainer() {
        if (isAdded()) {
            remainingTimeUntilBlockContainer.setVisibility(View.GONE);
        }
    }

    private void setCatalogueButtonLoading(boolean isLoading) {
        // Loading hides the catalogue text and icon and shows the spinner in their place; not
        // loading does the reverse.
        fullCatalogueText.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        fullCatalogueIcon.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        fullCatalogueLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Blocks repeated catalogue taps until onResume clears it.
     */
    private boolean openCatalogueInProgress;

    @Click(R.id.full_catalogue_button)
    protected void fullCatalogueClick() {
        if (!openCatalogueInProgress) {
            openCatalogueInProgress = true;
            setCatalogueButtonLoading(true);
            analyticsManager.trackEvent(AnalyticsManager.CTAEvent.START_CATALOG);
            LessonCatalogueActivity_.intent(getContext()).start();
        }
    }

    @Background
    protected void fetchPage(int page) {
        webServerService.getWeeklyLessons(page, new Callback<DailyLessonsDTO>() {
            @Override
            public void success(DailyLessonsDTO response, Response response2) {
                Log.d("LibraryFragment-->", "fetchPage: has been called");
                addItems(response);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Failure", "failure: ");
                if (adapter != null) {
                    adapter.setNewDataInProgress(false);
                }
            }
        });
    }

    protected void addItems(DailyLessonsDTO response) {
        // A missing or empty page, or an unbound list, ends the method before the adapter is
        // touched.
        if (response == null || response.getLessons() == null || response.getLessons().size() == 0 || weeklyLessonRecycleView == null) {
            //means we can not fill the recycler view with addition items.
            return;
        }

        if (adapter == null) {
            return;
        }

        // The loading state is hidden before appending and shown again after. Each lesson is
        // notified at size minus one, the index just added. More pages are allowed only when the
        // response names a non-empty next page.
        adapter.hideLoading();
        if (response.getLessons() != null) {
            for (LessonDTO lesson : response.getLessons()) {
                adapter.add(lesson);
                adapter.notifyItemInserted(adapter.size() - 1);
            }
            adapter.showLoading();
        }
        adapter.setNewDataInProgress(false);
        adapter.setIsNewItems(response.getNext() != null && !response.getNext().equals(""));
    }

    private void setNotchContainerVisibility(boolean isVisible) {
        if (notchContainer != null) {
            // Animates the spacer height between 0 and the notch height over 300 ms: showing it
            // runs from 0 up to the notch height, hiding it runs back down.
            ValueAnimator animator = ValueAnimator.ofInt(isVisible ? 0 : UiUtils.getNotchHeight(getXActivity()), isVisible ? UiUtils.getNotchHeight(getXActivity()) : 0);
            animator.addUpdateListener(animation -> {
                if (notchContainer != null) {
                    // Each frame only changes the height value; the button container asks for
                    // layout when the animation ends, which applies the final height.
                    notchContainer.getLayoutParams().height = (int) animation.getAnimatedValue();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (buttonContainer != null) {
                        buttonContainer.requestLayout();
                    }
                }
            });
            animator.setDuration(300);
            animator.start();
        }
    }

}
