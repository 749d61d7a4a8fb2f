/*
 * Shows the lessons of one thematic, chosen by the `id` extra, and routes taps on them to the
 * right lesson flow. `initThematicList` fetches the thematic through a jdeferred promise wrapped
 * around a Retrofit callback. `bindThematicList` then fills the `RecyclerView` adapter on the UI
 * thread while a shimmer placeholder covers the wait. Lesson taps arrive as EventBus events that
 * start a lesson, show a pro popup, suggest solving earlier lessons, or open a details screen.
 * `refreshUi` reloads the whole thematic after a result, a resume, a pro purchase or a timer
 * restart. For signed-in non-pro users with a lesson limit, a `LessonTimer` drives the title-bar
 * countdown and the pro banner's timer mode.
 */
package com.application.xeropan;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.adapters.LessonRecyclerAdapter;
import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.classroom.utils.AssignmentUtils;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.DailyLessonCloseEvent;
import com.application.xeropan.core.event.OpenLessonEvent;
import com.application.xeropan.core.event.OpenLessonInfoEvent;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.ShowProBannerEvent;
import com.application.xeropan.core.event.TimerClickEvent;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.LessonGroupDTO;
import com.application.xeropan.models.dto.ThematicDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.models.viewmodel.LessonVM;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.modules.tooltip.TooltipManager;
import com.application.xeropan.modules.tooltip.TooltipType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.presentation.RecyclerItemClickListener;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.logic.ShopProvider;
import com.application.xeropan.shop.view.ProBannerView;
import com.application.xeropan.tests.LessonTimer;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.IslandRes;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.ShimmerLoader;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.ThematicRes;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.LessonListItemView;
import com.application.xeropan.views.tutorial.TutorialBubbleView;
import com.application.xeropan.views.tutorial.TutorialBubbleView_;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_lesson_list)
public class LessonListActivity extends XActivity {

    /**
     * Key in the map from `getTargetLessonPositionInLessonGroup` for the index of the group that
     * holds the lesson.
     */
    private static final String TARGET_GROUP_INDEX = "target_group_index";
    /**
     * Key in the same map for the lesson's index inside its group. The lessons before this index
     * are the ones checked for a zero best result.
     */
    private static final String LESSON_INDEX = "lesson_index";

    /**
     * Request code handed to `LessonManager.startLesson`. `onActivityResult` matches it before
     * reading the "id" and "result" extras of the finished lesson.
     */
    public static final int RESOLVE_LESSON = 200;

    public static final int NO_THEMATIC_ID = -1;

    /**
     * Thematic to load. It is also passed on as the thematic id when a lesson or its details
     * screen is opened.
     */
    @Extra
    int id;

    /**
     * Lesson to scroll to after loading, where 0 means none. When it is 0, the server's last
     * solved lesson id fills it on the first successful bind.
     */
    @Extra
    int lastLessonId;

    @Extra
    @InstanceState
    String illustrationName;

    /**
     * Cleared in `onPause`, so `scrollToLastLesson` only scrolls during the first visit and never
     * after the user returns.
     */
    boolean firstVisit = true;

    /**
     * Set at the end of every bind attempt, successful or not. Until then `onStart` does not
     * restart the banner and `onResume` does not reload. Once set, the lesson-limit banner is no
     * longer bound.
     */
    boolean initialized = false;

    @Bean
    LessonManager lessonManager;

    @ViewById
    RelativeLayout contentRoot;

    @ViewById
    RelativeLayout root;

    @ViewById
    RelativeLayout mainRoot;

    @ViewById
    RelativeLayout shopContainer;

    @FragmentById
    TitleBar titleBar;

    @ViewById
    RecyclerView lessonsRecyclerView;

    ImageView arrow;

    @Bean
    SalesFlowManager salesFlowManager;

    @ViewById
    ProBannerView thematicProBanner;

    @ViewById
    ShimmerFrameLayout shimmerLayout;

    /**
     * Colours of the current island, used for the pro banner background and for the shadows set in
     * `onResume` and reset in `onPause`.
     */
    @InstanceState
    IslandRes islandRes;

    /**
     * Schedules the delayed pro-banner check after each bind. It is nulled in `onDestroy`, so a
     * bind that lands later schedules nothing.
     */
    private app.async.DelayedPoster weakHandler;

    /**
     * Attached only when the shimmer finishes. It is removed first, so repeated loads never
     * register it twice.
     */
    private RecyclerItemClickListener recyclerItemClickListener;

    private ShimmerLoader shimmerLoader;

    private SimplePopupHelper simplePopupHelper;

    LessonRecyclerAdapter adapter;

    /**
     * Non-null only while the timer tutorial bubble is on screen. The hide callback sets it back
     * to null.
     */
    TutorialBubbleView tutorialBubble;

    @ViewById
    TextView coinValue;

    @Bean
    TooltipManager tooltipManager;
    @ViewById
    FrameLayout tooltipContainer;

    private boolean shouldThematicTooltipShow() {
        return tooltipManager.shouldShow(TooltipType.THEMATIC_LESSON);
    }

    /**
     * Counts every `onActivityResult`, whatever the request code, and is compared with
     * `OPENED_LESSON_THRESHOLD`.
     */
    private int openedLessonCounter;

    private static final int OPENED_LESSON_THRESHOLD = 6;
    private static final int ANIM_DELAY = 300;

    private boolean shouldLeaveThematicTooltipShow() {
        return false;
    }

    private ThematicRes thematicRes;

    /**
     * Set by `startLesson`. It is cleared at the end of every bind, when the lesson is locked, or
     * when an open event lacks data. While it is set, open and info events are ignored, so a
     * double tap cannot launch two lessons.
     */
    private boolean openLessonInProgress;

    /**
     * True while a row plays its star animation after a lesson result. `onResume` skips its reload
     * then, because the animation's end callback reloads instead.
     */
    private boolean animAfterEvaluationInProgress;

    /**
     * Raised when the timer session restarts or when the timer sync check reloads. On the next
     * bind the banner is rebound as visible, if a pro banner exists, and the flag is lowered.
     */
    private boolean clearLessonTimerProBanner;

    /**
     * Counts reloads triggered by `checkTimerCorrectness`. The values 0, 1 and 2 each allow one
     * more reload. At 3 the check falls through and resets it to 0.
     */
    private int timerSyncRetryCount;

    /**
     * Milliseconds after each bind before checking whether a pro user's banner must be closed.
     */
    private static final int PRO_BANNER_CHECK_DELAY = 2000;
    /**
     * Null until the first successful bind. The open and info event handlers ignore events until
     * then.
     */
    private List<LessonGroupDTO> lessonGroups;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Builds the list, loader, tooltip and banner wiring, then starts the first load. The order
     * matters: the adapter must exist before the shimmer starts, because `onLoading` refreshes it.
     */
    @AfterViews
    void init() {
        weakHandler = new app.async.DelayedPoster();

        // Runs before the adapter is created, because the adapter receives `thematicRes` in its
        // constructor.
        customizeThematic(illustrationName);

        // `onLoading` fills the list with placeholder rows and a blank title while the request
        // runs. `onLoaded` attaches the touch listener only once real data is shown.
        shimmerLoader = new ShimmerLoader(shimmerLayout) {
            @Override
            protected void onLoaded() {
                lessonsRecyclerView.removeOnItemTouchListener(recyclerItemClickListener);
                lessonsRecyclerView.addOnItemTouchListener(recyclerItemClickListener);
            }

            @Override
            protected void onLoading() {
                adapter.refreshData(provideMockData());
                titleBar.init(LessonListActivity.this, "");
            }
        };
        simplePopupHelper = new SimplePopupHelper();

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        llm.setStackFromEnd(false);
        lessonsRecyclerView.setLayoutManager(llm);

        // The extra callback opens the pro popup for a daily lesson. `showProPopUp` derives the
        // popup type from that lesson.
        adapter = new LessonRecyclerAdapter(this, new ArrayList<LessonGroupDTO>(), () -> showProPopUp(new LessonDTO(LessonType.DAILY)), thematicRes);
        lessonsRecyclerView.setAdapter(adapter);
        // Starts the asynchronous request. The result returns later through `bindThematicList`,
        // after the listener and shimmer below are set up.
        initThematicList();

        lessonsRecyclerView.setNestedScrollingEnabled(false);

        recyclerItemClickListener = new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemTapped(View view, int position) {

            }

            @Override
            public void onItemReleased(View view, int position) {

            }
        });

        // Must come after the adapter is assigned at the line `adapter = new
        // LessonRecyclerAdapter(...)`, since `onLoading` calls `adapter.refreshData`.
        shimmerLoader.startLoading();

        thematicProBanner.ignoreNotchSize();

        islandRes = UiUtils.getIslandResById(app.getCurrentIsland());
        thematicProBanner.setBackgroundColor(islandRes);

        // For the thematic tooltip, a negative top margin pulls the list up over the tooltip
        // container. The tooltip's close callback animates that margin back to 0.
        if (shouldThematicTooltipShow()) {
            int margin = Math.round(getResources().getDimension(R.dimen.tooltip_container_negative_margin));
            UiUtils.setMargin(lessonsRecyclerView,
                    null,
                    margin,
                    null,
                    null);
            tooltipContainer.setVisibility(View.VISIBLE);
            tooltipManager.createTooltip(this, TooltipType.THEMATIC_LESSON, tooltipContainer, () -> animateMarginChange(margin));
        }

        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (root != null) {
                    // The listener removes itself on the first layout pass, so the notch padding
                    // is added once rather than growing on every layout.
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (UiUtils.hasNotch(LessonListActivity.this)) {
                        root.setPadding(root.getPaddingLeft(),
                                UiUtils.getNotchHeight(LessonListActivity.this),
                                root.getPaddingRight(),
                                root.getPaddingBottom());
                    }
                }
            }
        });
        // The title bar drops its shadow while the banner is visible and shows it again when the
        // banner hides.
        thematicProBanner.setProBannerVisibilityListener(visible -> {
            if(titleBar != null) {
                titleBar.setShadowInvisible(visible);
            }
        });
    }

    /**
     * Scrolls only when an adapter exists, a target lesson is set and the activity has not yet
     * been paused. The scroll is posted 100 ms later on the main looper.
     */
    private void scrollToLastLesson() {
        if (adapter != null && lastLessonId != 0 && firstVisit) {
            final int finalScrollPosition = adapter.getPositionForLesson(lastLessonId);
            new Handler().postDelayed(() -> scrollOnUI(finalScrollPosition), 100);
        }
    }

    /**
     * The banner is restarted only after the first bind, so a start before any data arrives does
     * nothing here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(initialized) {
            if (thematicProBanner != null) {
                thematicProBanner.restart(this);
            }
        }
    }

    /**
     * The banner is paused only when the sales flow reports a pro banner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(thematicProBanner != null) {
            if (salesFlowManager.hasProBanner()) {
                thematicProBanner.pause();
            }
        }
    }

    /**
     * Only the BANNER request, made in `bindThematicList` when a pro banner exists, binds the
     * banner here. Other requests just use the superclass handling.
     */
    @Override
    public void shopReadyAndConnected(ShopProvider.ProvideFor provideFor) {
        super.shopReadyAndConnected(provideFor);
        if (provideFor.equals(ShopProvider.ProvideFor.BANNER)) {
            if(thematicProBanner != null) {
                thematicProBanner.bind(this, salesFlowManager.hasProBanner() ? ProBannerView.VisibilityState.VISIBLE : ProBannerView.VisibilityState.NOT_VISIBLE);
            }
        }
    }

    /**
     * Network failures show an error dialog whose retry only hides the loading overlay. Successful
     * responses, valid or not, go to `bindThematicList`, whose own dialog retries the load.
     */
    final void initThematicList() {
        org.jdeferred.DeferredManager subscriptions = new org.jdeferred.impl.DefaultDeferredManager();
        Promise<ThematicDTO, RetrofitError, Object> promise = loadThematic(id);
        subscriptions.when(promise);
        promise.then((org.jdeferred.DoneCallback<ThematicDTO>) this::bindThematicList).fail((FailCallback<RetrofitError>) error -> {
            // The dialog text is the failure's cause, or an empty message when the error or its
            // cause is null.
            String errorMsg = error != null && error.getCause() != null ? error.getCause().toString() : "";
            handleError(new DialogMessage(errorMsg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    if(!isFinishing()) {
                        hideXLoading();
                    }
                }
            }));
        });
    }

    /**
     * Adapts Retrofit's callback into a jdeferred promise. Success resolves it with the DTO,
     * failure rejects it with the `RetrofitError`. The `DeferredObject` itself is returned, since
     * it implements `Promise`.
     */
    private Promise<ThematicDTO, RetrofitError, Object> loadThematic(int id) {
        org.jdeferred.impl.DeferredObject<ThematicDTO, RetrofitError, Object> deferred = new org.jdeferred.impl.DeferredObject<>();
        webServerService.getThematic(id, new Callback<ThematicDTO>() {

            @Override
            public void failure(RetrofitError error) {
                deferred.reject(error);
            }

            @Override
            public void success(ThematicDTO thematicDTO, Response response) {
                deferred.resolve(thematicDTO);
            }
        });
        deferred.promise();
        return deferred;
    }

    @UiThread
    protected void bindThematicList(ThematicDTO thematicDTO) {
        if (thematicDTO != null && thematicDTO.isValid()) {
            if (shimmerLoader != null) {
                shimmerLoader.stopLoading();
            }
            root.setVisibility(View.VISIBLE);
            titleBar.init(this, thematicDTO.getName());

            // The adapter gets the DTO's own group list. Recommendations, when present, are
            // appended as one extra last group and then cleared on the DTO.
            lessonGroups = thematicDTO.getLessonGroups();

            if (thematicDTO.getLessonRecommendations() != null) {
                lessonGroups.add(new LessonGroupDTO(thematicDTO.getLessonRecommendations()));
                thematicDTO.setLessonRecommendations(null);
            }

            // Assignment data is attached to every group's lessons before the adapter refresh, so
            // rows are drawn with it.
            for (LessonGroupDTO lessonGroup : lessonGroups) {
                ClassRoomDataHolder.setAssignmentForLessonGroups(lessonGroup.getLessons());
            }

            if (adapter != null) {
                adapter.refreshData(lessonGroups);
            }

            // The server's last solved lesson is used only when no `lastLessonId` extra was given.
            // For example, extra 0 and server 57 gives a scroll to lesson 57.
            if (thematicDTO.getLastSolvedLessonId() > 0 && lastLessonId == 0) {
                lastLessonId = thematicDTO.getLastSolvedLessonId();
                scrollToLastLesson();
            }

            hideXLoading();

            // Requests the shop for the banner. `shopReadyAndConnected` then binds the banner once
            // the shop connects.
            if (salesFlowManager.hasProBanner()) {
                initShopFragment(shopContainer, ShopProvider.ProvideFor.BANNER);
            }

            // The timer parts run only for signed-in non-pro users with a lessons limit. The timer
            // instance is created lazily here, and `onProSubscriptionEvent` nulls it.
            if (lessonTimerAvailable()) {
                if (lessonTimer == null) {
                    lessonTimer = LessonTimer_.getInstance_(this);
                }
                // The banner switches to its lesson-limit timer only on the first bind and only
                // when no time is left. Later reloads leave the banner as it is.
                if (!lessonTimer.hasTimeToSolveLessons() && !initialized) {
                    thematicProBanner.bindAsLessonLimitTimer();
                }

                if(clearLessonTimerProBanner && salesFlowManager.hasProBanner()) {
                    thematicProBanner.bind(this, ProBannerView.VisibilityState.VISIBLE);
                    clearLessonTimerProBanner = false;
                }
                startLookingForAvailableTime();
                // The floating tutorial appears only while neither its shown flag nor a timer
                // session has started. Otherwise any bubble still on screen is hidden.
                if (!app.getSettings().getTimerFloatingTutorialShown() && !app.getSettings().getLessonTimerSessionStarted()) {
                    showTimerTutorialBubble();
                } else if (tutorialBubble != null) {
                    hideTimerTutorialBubble();
                }
                // One second after binding, the list is checked against the timer state. The check
                // is skipped if the activity is finishing.
                new Handler().postDelayed(() -> {
                    if(!isFinishing()) {
                        checkTimerCorrectness(lessonGroups);
                    }
                }, 1000);
            }

            initialized = true;
            try {
                scrollToLastLesson();
            } catch(Exception e) {

            }
        } else {
            // Marking the activity initialized even on an invalid response lets `onResume` reload
            // it later.
            initialized = true;
            String errorMsg = thematicDTO != null && thematicDTO.getErrorMessage() != null ? thematicDTO.getErrorMessage() : "";
            handleError(new DialogMessage(errorMsg, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    if(!isFinishing()) {
                        initThematicList();
                    }
                }

                @Override
                public void onCancel() {
                    if(!isFinishing()) {
                        hideXLoading();
                    }
                }
            }));
        }

        // Two seconds after every bind, the banner is force-closed if the user is pro, the banner
        // is visible with a height, and there is no banner type. It only runs while the activity
        // is started.
        if (weakHandler != null) {
            weakHandler.postDelayed(() -> {
                if (started && shouldProBannerViewForceToClose()) {
                    thematicProBanner.forceToClose(LessonListActivity.this);
                }
            }, PRO_BANNER_CHECK_DELAY);
        }

        // Reset on every bind, so a reload after a lesson or error lets taps open lessons again.
        openLessonInProgress = false;
    }

    private void checkTimerCorrectness(List<LessonGroupDTO> lessonGroups) {
        if (lessonTimerAvailable()) {
            // the timer still allows lessons but the first lesson is not available yet: reload
            if (adapter != null && timerSyncRetryCount <= 2 && lessonTimer != null && lessonTimer.hasTimeToSolveLessons() && lessonGroups != null && lessonGroups.size() > 0 && lessonGroups.get(0).getChildItems() != null && lessonGroups.get(0).getChildItems().size() > 0 && lessonGroups.get(0).getChildItems().get(0) != null && ((LessonDTO) lessonGroups.get(0).getChildItems().get(0)).getSubscriptionState() != null && ((LessonDTO) lessonGroups.get(0).getChildItems().get(0)).getSubscriptionState() != SubscriptionState.AVAILABLE) {
                // Reaches here when the timer says time remains, yet the first child of the first
                // group has a subscription state other than AVAILABLE. The list is then treated as
                // stale: it reloads and asks for the banner to be rebound.
                timerSyncRetryCount++;
                clearLessonTimerProBanner = true;
                refreshUi();
                return;
            }
            // A consistent list, or a fourth attempt, resets the retry count.
            timerSyncRetryCount = 0;
        }
    }

    /**
     * Animates the list's top margin from the negative tooltip margin to 0 over 200 ms. For
     * example, a -40 px margin passes through about -20 at 100 ms.
     */
    private void animateMarginChange(int startMargin) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startMargin, 0);
        valueAnimator.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();

            UiUtils.setMargin(lessonsRecyclerView,
                    null,
                    (int) animatedValue,
                    null,
                    null);
        });
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }


    /**
     * Builds at most one bubble, placed below the title bar at the end edge with a negative top
     * margin. Tablets use a smaller dimension. Tapping it shows the HUD timer info bar and hides
     * the bubble.
     */
    private void showTimerTutorialBubble() {
        if (root != null && tutorialBubble == null) {
            tutorialBubble = TutorialBubbleView_.build(this);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.titleBar);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            int topMargin = Math.round(getResources().getDimension(R.dimen._minus16sdp));
            layoutParams.setMargins(0, UiUtils.isTablet(this) ? Math.round(getResources().getDimension(R.dimen._minus7sdp))
                    : topMargin, Math.round(getResources().getDimension(R.dimen._12sdp)), 0);

            tutorialBubble.setLayoutParams(layoutParams);
            tutorialBubble.bind(getResources().getString(R.string.tutorial_bubble_content_text), v -> {
                notificationHelper.showInfoBar(notificationHelper.build(LessonListActivity.this, NotificationType.HUD_TIMER_INFO));
                hideTimerTutorialBubble();
            });

            root.addView(tutorialBubble, layoutParams);

            tutorialBubble.show();
        }
    }

    /**
     * After the hide animation, the shown flag is saved both in settings and as an option, so the
     * bubble is not offered again. The field is then nulled.
     */
    private void hideTimerTutorialBubble() {
        if (!isFinishing() && tutorialBubble != null) {
            tutorialBubble.hide(() -> {
                app.getSettings().setTimerFloatingTutorialShown(true);
                setOption("timer_floating_tutorial_shown", 1);
                tutorialBubble = null;
            });
        }
    }

    /**
     * Wires the title-bar timer and registers the timer callbacks. A tap posts a
     * `TimerClickEvent`, which `onTimerClickEvent` handles. On a session restart, the banner
     * leaves timer mode and the list reloads 200 ms later.
     */
    private void startLookingForAvailableTime() {
        if (!isFinishing()) {
            titleBar.getRemainingTimeUntilBlockContainer().setOnClickListener(view ->
                    ServiceBus.triggerEvent(new TimerClickEvent(TimerClickEvent.Place.THEMATICS, "thematics")));
            LessonTimer.LessonTimerCallback callback = new LessonTimer.LessonTimerCallback() {
                @Override
                public void onAvailableTimeTick(String s) {

                }

                @Override
                public void provideInitialAvailableTime(String s) {
                    if (titleBar != null) {
                        titleBar.setRemainingTimeUntilBlock(s);
                        if (!titleBar.isRemainingTimeUntilBlockVisible()) {
                            if (UiUtils.isAnimationEnabled(LessonListActivity.this)) {
                                AnimationHelper.alphaFadeInAnimation(titleBar.getRemainingTimeUntilBlockContainer(), 200);
                            } else {
                                titleBar.setRemainingTimeUntilBlockVisibility(true);
                            }
                        }
                    }
                }

                @Override
                public void onRemainingTimeUntilSessionRestartTick(String s) {
                    if (thematicProBanner != null) {
                        if (!thematicProBanner.isBoundAsLessonLimitTimer()) {
                            thematicProBanner.startLessonTimerInAnim();
                        }
                        thematicProBanner.setRemainingTimeUntilSessionRestart(s);
                    }
                }

                @Override
                public void onSessionRestarted() {
                    if (!isFinishing()) {
                        if (thematicProBanner != null) {
                            if (thematicProBanner.isBoundAsLessonLimitTimer()) {
                                clearLessonTimerProBanner = true;
                                thematicProBanner.startLessonTimerOutAnim();
                            }
                        }
                        new Handler().postDelayed(() -> {
                            if(thematicProBanner != null) {
                                LessonListActivity.this.refreshUi();
                            }
                        }, 200);
                    }
                }
            };
            lessonTimer.startLookingForRestartTimer(callback, "thematics");
        }
    }

    /**
     * All five conditions must hold. A zero height means the banner is not laid out yet, so
     * nothing is closed.
     */
    private boolean shouldProBannerViewForceToClose() {
        return salesFlowManager.isUserPro() &&
                thematicProBanner != null &&
                thematicProBanner.getVisibility() == View.VISIBLE &&
                salesFlowManager.getBannerType() == null &&
                thematicProBanner.getHeight() > 0;
    }

    /**
     * One placeholder group of five empty lessons, shown as shimmer rows while loading.
     */
    private List<LessonGroupDTO> provideMockData() {
        ArrayList<LessonGroupDTO> mockData = new ArrayList<>();
        mockData.add(new LessonGroupDTO("", Arrays.asList(new LessonDTO(), new LessonDTO(), new LessonDTO(), new LessonDTO(), new LessonDTO())));
        return mockData;
    }

    /**
     * After a pro purchase, the banner is hidden and the restart timer stopped and dropped. The
     * title-bar countdown and tutorial are hidden, then the list reloads to show unlocked lessons.
     */
    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        if(thematicProBanner != null) {
            thematicProBanner.bind(this, ProBannerView.VisibilityState.NOT_VISIBLE);
        }
        if(lessonTimerAvailable()) {
            if (lessonTimer != null) {
                lessonTimer.stopLookingForRestartTimer();
                lessonTimer = null;
            }
        }
        if(titleBar != null) {
            titleBar.setRemainingTimeUntilBlockVisibility(false);
        }
        if (tutorialBubble != null) {
            hideTimerTutorialBubble();
        }
        refreshUi();
    }

    private void refreshUi() {
        initThematicList();
    }

    /**
     * A lesson with a best result above 0 starts directly, even if locked. A locked unsolved
     * lesson opens the pro popup. Any other lesson goes through the previous-lessons check. Events
     * are ignored while a lesson is opening.
     */
    @Subscribe
    public void onOpenLessonItem(OpenLessonEvent event) {
        if (!openLessonInProgress) {
            if (event != null && event.getLesson() != null && event.getLesson().getSubscriptionState() != null && lessonGroups != null) {
                if (event.getLesson().getBestResult() > 0) {
                    startLesson(event.getLesson(), event.getAssignment());
                } else if (event.getLesson().getSubscriptionState().equals(SubscriptionState.LOCKED)) {
                    showProPopUp(event.getLesson());
                } else {
                    checkSolvePreviousLessonsRecommendation(event.getLesson(), event.getAssignment());
                }
            } else {
                openLessonInProgress = false;
            }
        }
    }

    /**
     * Returns the first expression-learner lesson in the group that the group's chatbot lesson
     * contains, or null when there is none.
     */
    public LessonDTO getExpressionLessonForChatbot(int groupIndex) {
        LessonDTO expressionLesson = null;
        for (LessonDTO targetLesson : lessonGroups.get(groupIndex).getLessons()) {
            if (targetLesson.getLessonType().equals(LessonType.EXPRESSION_LEARNER)) {
                if (isItChatbotExpressionLearner(groupIndex, targetLesson.getId())) {
                    expressionLesson = targetLesson;
                    break;
                }
            }
        }
        return expressionLesson;
    }

    /**
     * Finds the first lesson in the group with a chatbot and asks it whether `lessonId` is among
     * its expression learners. A group with no chatbot lesson gives false.
     */
    private boolean isItChatbotExpressionLearner(int groupIndex, int lessonId) {
        LessonDTO expressionLearner = null;
        for (LessonDTO lessonDTO : lessonGroups.get(groupIndex).getLessons()) {
            if (lessonDTO.getChatbot() != null) {
                expressionLearner = lessonDTO;
                break;
            }
        }
        return expressionLearner != null && expressionLearner.containsSpecificExpressionLearner(lessonId);
    }

    /**
     * Sets the in-progress flag before delegating to `LessonManager`. A locked result clears it
     * and shows the pro popup. A start disables purchase from More About Pro, which
     * `onActivityResult` turns back on.
     */
    public void startLesson(final LessonVM lesson, AssignmentDTO assignment) {
        openLessonInProgress = true;
        lessonManager.startLesson(this, lesson, RESOLVE_LESSON, new LessonManager.LessonCallback() {

            @Override
            public void onLessonLocked() {
                openLessonInProgress = false;
                showProPopUp(lesson);
            }

            @Override
            public void onLessonStarted() {
                if (!isFinishing() && getShop() != null) {
                    getShop().setEnablePurchaseFromMoreAboutPro(false);
                }
            }

        }, AssignmentUtils.getSafeAssignmentId(assignment), AssignmentUtils.getSafeShowClassmatesResultFromAssignment(assignment), AssignmentUtils.getSafeClassCodeFromAssignment(assignment), id);
    }

    /**
     * Chatbot lessons with an unsolved teachbot expression test prompt for the linked expression
     * learner first. Expression learners linked to a chatbot start at once. Other lessons prompt
     * when any earlier lesson in the group has a best result of 0.
     */
    private void checkSolvePreviousLessonsRecommendation(final LessonVM lesson, AssignmentDTO assignment) {
        boolean shouldSolvePrevLessons = false;
        final HashMap<String, Integer> targetIndexes = getTargetLessonPositionInLessonGroup(lesson);
        if (lesson.getLessonType().equals(LessonType.CHAT_BOT)) {
            if (!lesson.getChatbot().isTeachbotExpressionTestSolved()) {
                showSolveExpressionLearnerForChatbotPopup(lesson,
                        getExpressionLessonForChatbot(targetIndexes.get(TARGET_GROUP_INDEX)),
                        assignment);
            } else {
                startLesson(lesson, assignment);
            }
            return;
        }
        if (lesson.getLessonType().equals(LessonType.EXPRESSION_LEARNER)) {
            if (isItChatbotExpressionLearner(targetIndexes.get(TARGET_GROUP_INDEX), lesson.getId())) {
                startLesson(lesson, assignment);
                return;
            }
        }
        // For a lesson at index 3 whose earlier results are 80, 0 and 100, the loop stops at index
        // 1 and shows the prompt. A first lesson, index 0, is never checked.
        if (targetIndexes.get(LESSON_INDEX) != 0) {
            for (int i = 0; i < targetIndexes.get(LESSON_INDEX); i++) {
                if (lessonGroups.get(targetIndexes.get(TARGET_GROUP_INDEX)).getLessons().get(i).getBestResult() == 0) {
                    shouldSolvePrevLessons = true;
                    break;
                }
            }
        }

        if (shouldSolvePrevLessons) {
            showSolvePrevLessonsPopup(lesson, assignment);
        } else {
            startLesson(lesson, assignment);
        }
    }

    /**
     * Matches by id and stops at the first match. When no lesson matches, both indexes stay 0, so
     * the caller sees it as the first lesson of the first group.
     */
    private HashMap<String, Integer> getTargetLessonPositionInLessonGroup(final LessonVM lesson) {
        HashMap<String, Integer> indexes = new HashMap<>();
        int targetGroupIndex = 0;
        int lessonIndex = 0;
        boolean found = false;
        for (int i = 0; i < lessonGroups.size(); i++) {
            for (int j = 0; j < lessonGroups.get(i).getLessons().size(); j++) {
                if (lessonGroups.get(i).getLessons().get(j).getId() == lesson.getId()) {
                    targetGroupIndex = i;
                    lessonIndex = j;
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        indexes.put(TARGET_GROUP_INDEX, targetGroupIndex);
        indexes.put(LESSON_INDEX, lessonIndex);
        return indexes;
    }

    /**
     * Follows the same routing as `onOpenLessonItem`, but opens the details screen with the
     * computed flags instead of starting a lesson. Locked lessons are not treated separately, and
     * the in-progress flag is not set.
     */
    @Subscribe
    public void onOpenLessonInfoEvent(OpenLessonInfoEvent event) {
        if (event != null && lessonGroups != null && event.getLesson() != null) {
            if (!openLessonInProgress) {
                LessonDTO expressionLearnerLessonForChatbot = null;
                final LessonVM lesson = event.getLesson();
                int expressionLearnerIdForChatbot = -1;
                boolean shouldSolvePrevLessons = false;
                if (lesson.getBestResult() > 0) {
                    showLessonInfo(lesson,
                            expressionLearnerIdForChatbot,
                            shouldSolvePrevLessons,
                            event.getAssignment());
                } else {
                    final HashMap<String, Integer> targetIndexes = getTargetLessonPositionInLessonGroup(lesson);
                    if (lesson.getLessonType().equals(LessonType.CHAT_BOT)) {
                        shouldSolvePrevLessons = !lesson.getChatbot().isTeachbotExpressionTestSolved();
                        expressionLearnerLessonForChatbot = getExpressionLessonForChatbot(targetIndexes.get(TARGET_GROUP_INDEX));
                        // -1 tells the details screen that this chatbot has no linked expression
                        // learner in the group.
                        expressionLearnerIdForChatbot = expressionLearnerLessonForChatbot != null ? expressionLearnerLessonForChatbot.getId() : -1;
                        showLessonInfo(lesson,
                                expressionLearnerIdForChatbot,
                                shouldSolvePrevLessons,
                                event.getAssignment());
                        return;
                    }
                    if (lesson.getLessonType().equals(LessonType.EXPRESSION_LEARNER)) {
                        if (isItChatbotExpressionLearner(targetIndexes.get(TARGET_GROUP_INDEX), lesson.getId())) {
                            showLessonInfo(lesson,
                                    expressionLearnerIdForChatbot,
                                    shouldSolvePrevLessons,
                                    event.getAssignment());
                            return;
                        }
                    }
                    if (targetIndexes.get(LESSON_INDEX) != 0) {
                        for (int i = 0; i < targetIndexes.get(LESSON_INDEX); i++) {
                            if (lessonGroups.get(targetIndexes.get(TARGET_GROUP_INDEX)).getLessons().get(i).getBestResult() == 0) {
                                shouldSolvePrevLessons = true;
                                break;
                            }
                        }
                    }

                    showLessonInfo(lesson,
                            expressionLearnerIdForChatbot,
                            shouldSolvePrevLessons,
                            event.getAssignment());
                }
            }
        }
    }

    /**
     * The lesson counts as completed when its best result is above 0. It counts as locked when its
     * subscription state is missing or LOCKED.
     */
    private void showLessonInfo(LessonVM lesson, int expressionLearnerIdForChatbot, boolean shouldShowSolvePrevLessons, AssignmentDTO assignment) {

        LessonDetailsActivity_.intent(this)
                .lessonId(lesson.getId())
                .lessonType(lesson.getLessonType())
                .classRoomCode(AssignmentUtils.getSafeClassCodeFromAssignment(assignment))
                .lessonName(lesson.getName())
                .assignmentId(AssignmentUtils.getSafeAssignmentId(assignment))
                .showClassMatesResults(AssignmentUtils.getSafeShowClassmatesResultFromAssignment(assignment))
                .lessonCompleted(lesson.getBestResult() > 0).lessonLocked(lesson.getSubscriptionState() == null || lesson.getSubscriptionState().equals(SubscriptionState.LOCKED))
                .expressionLearnerLessonIdForChatbot(expressionLearnerIdForChatbot)
                .showSolvePrevLessonsPopup(shouldShowSolvePrevLessons)
                .thematicId(id)
                .start();
    }

    /**
     * Nothing is shown when the lesson is null or the factory has no popup type for it.
     */
    private void showProPopUp(final LessonVM lesson) {
        if (lesson != null) {
            ProPopUpFactory.Type proPopupTypeByLessonType = ProPopUpFactory.getProPopupTypeByLessonType(lesson);
            if (proPopupTypeByLessonType != null) {
                initAndShowProPopup(proPopupTypeByLessonType, shopContainer);
            }
        }
    }

    /**
     * Only timer taps from this screen are handled. An existing shop fragment is shown again, and
     * otherwise one is created for the TIMER flow. Analytics errors are printed and do not stop
     * the shop.
     */
    @Subscribe
    public void onTimerClickEvent(TimerClickEvent event) {
        if (event != null && event.getPlace().equals(TimerClickEvent.Place.THEMATICS)) {
            if (getShopFragment() != null) {
                showShop();
            } else {
                initShopFragment(shopContainer, ShopProvider.ProvideFor.TIMER);
            }
            try {
                AnalyticsManager_.getInstance_(this).trackEvent(
                        AnalyticsManager.CTAEvent.TIMER_CLICK
                                .setAction(event.getLabel())
                                .setCategory(event.getLabel())
                );
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the lesson row 100 px below the top of the list rather than flush with it.
     */
    @UiThread
    public void scrollOnUI(int finalScrollPosition) {
        if(lessonsRecyclerView != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lessonsRecyclerView.getLayoutManager();
            linearLayoutManager.scrollToPositionWithOffset(finalScrollPosition, 100);
        }
    }

    /**
     * The fade transition replaces the default exit animation each time this activity finishes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.skills_fade_in, R.anim.skills_fade_out);
    }

    /**
     * When no resource matches the illustration name, the layout keeps its default colours and
     * `thematicRes` stays null.
     */
    private void customizeThematic(String illustrationName) {
        thematicRes = UiUtils.getThematicResByIllustrationName(this, illustrationName);
        if (thematicRes != null) {
            root.setBackgroundColor(getResources().getColor(thematicRes.getPrimaryColorRes()));
            contentRoot.setBackgroundColor(getResources().getColor(thematicRes.getSecondaryColorRes()));
            tooltipContainer.setBackgroundColor(getResources().getColor(thematicRes.getSecondaryColorRes()));
            titleBar.customizeToolbar(thematicRes.getPrimaryColorRes(), R.color.white);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-enables purchase from More About Pro, which `startLesson` turned off while the lesson
        // ran.
        if (getShop() != null && !getShop().isEnablePurchaseFromMoreAboutPro()) {
            getShop().setEnablePurchaseFromMoreAboutPro(true);
        }
        openedLessonCounter++;

        if (!shouldThematicTooltipShow() && shouldLeaveThematicTooltipShow() && openedLessonCounter == OPENED_LESSON_THRESHOLD) {
            final int margin = Math.round(getResources().getDimension(R.dimen.tooltip_container_negative_margin));
            UiUtils.setMargin(lessonsRecyclerView,
                    null,
                    margin,
                    null,
                    null);
            tooltipContainer.setVisibility(View.VISIBLE);
            tooltipManager.createTooltipWithAnimation(this, TooltipType.LEAVE_THEMATIC, tooltipContainer, () -> animateMarginChange(margin), null);
        }
        if (requestCode == RESOLVE_LESSON) {
            if (data != null) {
                int lessonId = data.getIntExtra("id", 0);
                int lessonResult = data.getIntExtra("result", 0);
                // Results with a zero id or a zero score are ignored, since those are also the
                // defaults when an extra is missing.
                if (lessonId != 0 && lessonResult != 0) {
                    updateEvaluatedLessonUi(lessonId, lessonResult);
                }
            }
        }
        // This request code is forwarded with the result code as a `DailyLessonCloseEvent` for
        // other subscribers.
        if (requestCode == 12341) {
            EventBus.getDefault().post(new DailyLessonCloseEvent(resultCode, requestCode));
        }
    }

    /**
     * Plays the star animation in the row and reloads the list when it ends. Rows that are not on
     * screen are not animated; onResume then reloads the list.
     */
    private void updateEvaluatedLessonUi(int lessonId, int lessonResult) {
        // `updateItem` returns the changed lesson, or null when the id is not in the adapter, in
        // which case nothing animates.
        LessonDTO updatedLesson = adapter.updateItem(lessonId, lessonResult);
        if (updatedLesson != null) {
            int position = adapter.getPositionForLesson(lessonId);
            try {
                LessonListItemView realItemView = (LessonListItemView) lessonsRecyclerView.getLayoutManager().findViewByPosition(position);
                if (realItemView != null) {
                    animAfterEvaluationInProgress = true;
                    // The second argument is false only when the old result is -1. The end
                    // callback reloads the list and releases the resume guard.
                    realItemView.updateStars(updatedLesson, !(updatedLesson.getOldResult() == -1), () -> {
                        if (!isFinishing()) {
                            refreshUi();
                            animAfterEvaluationInProgress = false;
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Next starts the chatbot lesson anyway. Cancel starts the linked expression learner. The
     * builder is told not to run the cancel callback when the dialog is dismissed.
     */
    private void showSolveExpressionLearnerForChatbotPopup(final LessonVM chatBotLesson,
                                                           final LessonVM expressionLearner,
                                                           AssignmentDTO assignment) {
        final UXDialogManager dialogManager = new UXDialogManager
                .Builder()
                .setTitle(getResources().getString(R.string.solve_expression_learner_popup_title))
                .setMessage(getResources().getString(R.string.solve_expression_learner_popup_message))
                .setNextButtonText(getResources().getString(R.string.solve_expression_learner_popup_next_button))
                .setCancelButtonText(getResources().getString(R.string.solve_expression_learner_popup_cancel_button))
                .setNextButtonListener(view -> {
                    simplePopupHelper.closeDialogs();
                    startLesson(chatBotLesson, assignment);
                })
                .setCancelCallback(() -> {
                    simplePopupHelper.closeDialogs();
                    startLesson(expressionLearner, assignment);
                })
                .preventCancelCallbackInvokeOnDismiss()
                .build();
        simplePopupHelper.showUXDialog(this, dialogManager, true);
    }

    /**
     * Next starts the lesson despite the unsolved earlier lessons. Cancel only closes the dialog.
     */
    private void showSolvePrevLessonsPopup(final LessonVM lesson, AssignmentDTO assignment) {
        final UXDialogManager dialogManager = new UXDialogManager
                .Builder()
                .setTitle(getResources().getString(R.string.solve_previous_lessons_popup_title))
                .setMessage(getResources().getString(R.string.solve_previous_lessons_popup_message))
                .setNextButtonText(getResources().getString(R.string.solve_previous_lessons_popup_next_button))
                .setCancelButtonText(getResources().getString(R.string.solve_previous_lessons_popup_cancel_button))
                .setNextButtonListener(view -> {
                    simplePopupHelper.closeDialogs();
                    startLesson(lesson, assignment);
                })
                .setCancelCallback(() -> simplePopupHelper.closeDialogs())
                .build();
        simplePopupHelper.showUXDialog(this, dialogManager, true);
    }

    /**
     * Teardown runs only when the adapter and list exist. The adapter is detached from the list
     * before it is cleared and destroyed, and the shop fragment is disposed. `super.onDestroy`
     * comes last.
     */
    @Override
    protected void onDestroy() {
        if (adapter != null && lessonsRecyclerView != null) {
            lessonsRecyclerView.setAdapter(null);
            lessonsRecyclerView.removeOnItemTouchListener(recyclerItemClickListener);
            recyclerItemClickListener = null;

            adapter.clear();
            adapter.destroy();
            tooltipManager.removeTooltipViews(tooltipContainer);

            adapter = null;

            shopContainer = null;
            if (shopFragment != null) {
                shopFragment.onDispose();
                shopFragment = null;
            }

            weakHandler = null;
        }
        super.onDestroy();
    }

    /**
     * After the first load, each resume reloads the thematic so returning from a lesson or the
     * shop shows fresh states. The star animation skips this, since it reloads on its own.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (root != null && initialized) {
            if (!animAfterEvaluationInProgress) {
                refreshUi();
            }
        }
        if(islandRes != null) {
            // Reapplies the island shadow colours that `onPause` resets.
            titleBar.setShadowColor(islandRes.getProBannerColorRes());
            if(thematicProBanner != null) {
                thematicProBanner.setShadowColor(islandRes.getProBannerColorRes());
            }
        }
    }

    @Override
    protected void onPause() {
        // Set before `super.onPause`, so no later bind scrolls to the last lesson again.
        firstVisit = false;
        super.onPause();
        if(titleBar != null) {
            titleBar.resetShadowColor();
        }
        if(thematicProBanner != null) {
            thematicProBanner.resetShadowColor();
        }

        // Stops the restart timer and puts the title-bar countdown into its loading state. The
        // reload on resume starts it again via `startLookingForAvailableTime`.
        if(lessonTimerAvailable()) {
            if (lessonTimer != null) {
                lessonTimer.stopLookingForRestartTimer();
                titleBar.setRemainingTimerUntilBlockLoading(true);
            }
        }
    }

    /**
     * True only for a signed-in user who is not pro while the lessons limit applies.
     */
    private boolean lessonTimerAvailable() {
        return hasTimeInLessonsLimit() && app.getSignedInUser() != null && !app.getSignedInUser().isPro();
    }

    /**
     * Rebinds the banner as visible or hidden from the sales flow's current state.
     */
    @Subscribe
    public void onShowProBannerEvent(ShowProBannerEvent showProBannerEvent) {
        if (thematicProBanner != null) {
            thematicProBanner.bind(this, salesFlowManager.hasProBanner() ? ProBannerView.VisibilityState.VISIBLE : ProBannerView.VisibilityState.NOT_VISIBLE);
        }
    }

    public enum Mode {
        THEMATIC_LESSONS,
        GRAMMAR_LESSONS,
        CHAT_BOT_LESSONS,
    }

}
