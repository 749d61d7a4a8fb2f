/*
 * A collapsible promotional banner that opens and closes by animating its own layout height. It
 * shows a title with a price, an optional sale countdown, and a lesson-limit timer layout. bind is
 * the entry point: it wires the button, picks the timer or normal layout, starts the countdown and
 * resolves the title, often asynchronously. It then calls showProBanner, which goes through
 * setBannerVisibility to the height animation in setProBannerVisibility. actualVisibilityState is
 * shared by bind, pause, restart and setBannerVisibility, and proBannerHeight is grown by the
 * notch height on expand and reset on collapse. When a countdown finishes it calls pause and then
 * restart, which refreshes the user and binds again.
 */
package com.application.xeropan.shop.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.graphics.ColorUtils;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.interfaces.ProBannerVisibilityListener;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.PromotionDTO;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.tests.LessonTimer;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.IslandRes;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.UxMainButtonView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EViewGroup(R.layout.view_pro_banner)
public class ProBannerView extends FrameLayout {
    @App
    protected XeropanApplication app;
    /**
     * Source of the promotion state, banner type, titles and sale dates that drive every binding
     * decision below.
     */
    @Bean
    protected SalesFlowManager salesFlowManager;

    @ViewById
    protected ImageView bannerIcon;
    @ViewById
    protected AppCompatTextView bannerText;
    @ViewById
    protected AppCompatTextView bannerSecondaryText;
    @ViewById
    protected FrameLayout shadow;
    @ViewById
    protected FrameLayout notchContainer;
    /**
     * Shown in place of the text and button while the lesson-timer layout is being switched in or
     * out.
     */
    @ViewById
    protected CircularProgressView progressBar;

    @ViewById
    protected ConstraintLayout root;
    /**
     * Sale countdown text, faded in to COUNTER_ALPHA rather than full opacity and hidden when
     * there is no sale end date.
     */
    @ViewById
    protected TextView remainingTimeCounter;
    @ViewById
    protected LinearLayout textContainer;
    @ViewById
    protected UxMainButtonView bannerButton;

    /**
     * Obtained lazily the first time bind sees a user with a lesson time limit, then reused.
     */
    private LessonTimer lessonTimer;
    /**
     * True while the timer layout is applied; set only by bindAsLessonLimitTimer and cleared by
     * bindAsNormalProBanner, and read by the click handler to pick the analytics event.
     */
    private boolean boundAsLessonLimitTimer = false;
    /**
     * Blocks a second startLessonTimerInAnim while one runs, and stops
     * setRemainingTimeUntilSessionRestart from changing the title during it.
     */
    private boolean lessonTimerAnimInProgress = false;

    /**
     * Alpha component on the 0 to 255 scale given to ColorUtils.setAlphaComponent, so 75 makes the
     * shadow's top colour about 29 percent opaque.
     */
    private static final int SHADOW_ALPHA = 75;
    private static final float COUNTER_ALPHA = 0.7F;

    /**
     * Duration in milliseconds of the open and close height animation.
     */
    public static final int ANIM_DURATION = 300;

    /**
     * Expanded height in pixels that the animation runs to or from. It is the base dimension, plus
     * the notch height when showProBanner accounts for a notch, and it goes back to the base when
     * a collapse ends.
     */
    private int proBannerHeight;
    /**
     * Starts as NOT_VISIBLE and is changed only by setBannerVisibility and forceToClose, so it
     * reflects the last requested animation rather than whether the view is on screen.
     */
    private VisibilityState actualVisibilityState = VisibilityState.NOT_VISIBLE;
    /**
     * Once set by ignoreNotchSize it is never cleared, so notch handling stays off for the life of
     * this view.
     */
    private boolean ignoreNotchSize;
    private ProBannerVisibilityListener proBannerVisibilityListener;

    /**
     * At most one sale countdown is held here; bind and pause cancel it and set it to null before
     * another is made.
     */
    private CountDownTimer countDownTimer;

    public enum VisibilityState {
        VISIBLE, NOT_VISIBLE
    }

    public ProBannerView(Context context) {
        super(context);
    }

    public ProBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @AfterViews
    public void init() {
        // Layout heights are integers, so the dimension is rounded to whole pixels; for example
        // 56.4 becomes 56.
        proBannerHeight = Math.round(getResources().getDimension(R.dimen.pro_banner_height_with_shadow));
    }

    public void setProBannerVisibilityListener(ProBannerVisibilityListener proBannerVisibilityListener) {
        this.proBannerVisibilityListener = proBannerVisibilityListener;
    }

    /**
     * Pretends the banner is open so that bind does not take its early return for a NOT_VISIBLE
     * request. setBannerVisibility then sees a change and runs the collapse animation once a
     * branch of bind reaches showProBanner.
     */
    public void forceToClose(XActivity activity) {
        if(activity != null) {
            this.actualVisibilityState = VisibilityState.VISIBLE;
            bind(activity, VisibilityState.NOT_VISIBLE);
        }
    }

    public UxShopFragment getShopFragment(XActivity activity) {
        if(activity != null) {
            return activity.getShopFragment();
        }
        return null;
    }

    public void ignoreNotchSize() {
        ignoreNotchSize = true;
    }

    /**
     * With a notch, the notch container is sized to the notch and its height is added to the
     * target; a 56 px banner plus an 80 px notch gives 136. If the notch container is not bound,
     * the visibility is left as it is.
     */
    private void showProBanner(XActivity activity, VisibilityState visibilityState) {
        if(!ignoreNotchSize && UiUtils.hasNotch(activity)) {
            if (notchContainer != null) {
                int notchHeight = UiUtils.getNotchHeight(activity);
                notchContainer.getLayoutParams().height = notchHeight;
                proBannerHeight = Math.round(getResources().getDimension(R.dimen.pro_banner_height_with_shadow)) + notchHeight;
                setBannerVisibility(activity, visibilityState);
            }
        } else {
            setBannerVisibility(activity, visibilityState);
        }

    }

    /**
     * Closing a banner already marked closed does nothing; every other call rebinds the whole view
     * before showing or hiding it.
     */
    public void bind(XActivity activity, VisibilityState visibilityState) {
        if(actualVisibilityState.equals(VisibilityState.NOT_VISIBLE) && visibilityState.equals(VisibilityState.NOT_VISIBLE)) return;

        if(bannerButton != null) {
            // The analytics lookups are wrapped in a catch-all, so a missing user state or
            // promotion cannot stop the navigation below. The checks go in priority order: grace
            // period, then the timer layout, then manual sales, then the default banner event.
            bannerButton.bind(view -> {
                try {
                    if (app.getSignedInUser().getState() != null && app.getSignedInUser().getState().getPromotion() != null && PromotionDTO.BannerAndPopupCtaType.GRACE_PERIOD.equals(app.getSignedInUser().getState().getPromotion().getProductCtaType())) {
                        AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.GRACE_PERIOD.setLabel("Top banner"));
                    } else if (isBoundAsLessonLimitTimer()) {
                        AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.PRO_BANNER_TIMER.setLabel(app.getSignedInUser().getState() != null && app.getSignedInUser().getState().getPromotion() != null ? app.getSignedInUser().getState().getPromotion().getAnalyticsLabel() : ""));
                    } else if (salesFlowManager.isMUserInManualSales()) {
                        AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.MANUAL_BANNER_CLICK);
                    } else {
                        AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.PRO_BANNER.setLabel(app.getSignedInUser().getState().getPromotion().getAnalyticsLabel()));
                    }
                }catch (Exception ignored ) { }

                // A grace-period banner sends the user to Play Store subscription management.
                // Otherwise the best-deal purchase is queued on the shop before the shop is shown,
                // so it is already pending when the shop opens.
                if(salesFlowManager.getBannerType().equals(PromotionDTO.BannerAndPopupCtaType.GRACE_PERIOD)) {
                    openPlayStoreAndManageSubscriptions();
                } else if(activity.getShop() != null) {
                    activity.getShop().provideStartBestDealPurchaseCommand();
                    activity.showShop();
                }
            });
        }

        // A user with a lesson time limit and no time left gets the timer layout, and the method
        // returns early, skipping the sale countdown and the price title.
        if (app.getSignedInUser() != null && app.getSignedInUser().hasTimeInLessonsLimit()) {
            if (lessonTimer == null) {
                lessonTimer = LessonTimer_.getInstance_(getContext());
            }

            if(!lessonTimer.hasTimeToSolveLessons()) {
               bindAsLessonLimitTimer();
               showProBanner(activity, visibilityState);
               return;
            }

            // Time is available again after the timer layout: the normal layout returns, and if
            // the text was left hidden or part-faded by a timer animation the fade-out is
            // reversed.
            if(boundAsLessonLimitTimer) {
                bindAsNormalProBanner();

                if((textContainer != null) && (textContainer.getVisibility() != View.VISIBLE || textContainer.getAlpha() != 1)) {
                   stopLessonTimerOutAnim();
                }
            }
        }

        // The sale countdown runs only when there is sale info and a nonzero end date; otherwise
        // the counter is removed from the layout.
        if(salesFlowManager.getSaleInfo() != null && salesFlowManager.getUserPromotion().getSalesEndDate() != 0) {

            // Cancelling the old timer first means two timers never write to the counter at once
            // when bind is called again.
            if(countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            if(salesFlowManager.getUserPromotion() != null) {
                ObjectAnimator counterAnim = ObjectAnimator.ofFloat(remainingTimeCounter, View.ALPHA, 0, COUNTER_ALPHA);
                counterAnim.setDuration(300L);
                counterAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        remainingTimeCounter.setVisibility(View.VISIBLE);
                        // The countdown starts when the fade-in begins, so the counter becomes
                        // visible and its first tick arrives together.
                        countDown(calculateRemainingTime(salesFlowManager.getUserPromotion().getSalesEndDate()), activity);
                    }
                });
                counterAnim.start();
            }
        } else {
            remainingTimeCounter.setVisibility(View.GONE);
        }

        // The title comes from one of three branches. The best-deal price and the
        // highlighted-product price arrive asynchronously, and showProBanner runs only inside
        // their callbacks, so the open or close waits for the price. Trial mode uses a title
        // without a price and shows at once.
        if(salesFlowManager.hasBestDealProduct()) {
            if(getShopFragment(activity) != null && getShopFragment(activity).getBaseSubscriptionComponent() != null) {
                DeferredManager disposables = new org.jdeferred.impl.DefaultDeferredManager();
                Promise<BillingVM, String, Object> bestDealObservable = getShopFragment(activity).getBaseSubscriptionComponent().getBestDealProductWithPrice();
                disposables.when(bestDealObservable);

                bestDealObservable
                        .done((DoneCallback<BillingVM>) billingVM -> {
                            // A null result leaves the title and the banner height unchanged.
                            if(billingVM != null) {
                                    bannerText.setText(salesFlowManager.getProBannerTitle(getContext(), billingVM.getFormattedMonthlyPrice()));
                                    showProBanner(activity, visibilityState);
                            }
                        })
                        .fail((FailCallback<String>) s -> {
                            // A failed price lookup still shows the banner, with a generic title
                            // that has no price.
                            bannerText.setText(getResources().getString(R.string.pro_popup_and_banner_title_no_product_without_trial));
                            showProBanner(activity, visibilityState);
                        });
            }
        } else if(salesFlowManager.bindShopScreenInTrialMode()) {
            bannerText.setText(salesFlowManager.getProBannerTitle(getContext(), null));
            showProBanner(activity, visibilityState);
        } else {
            // No price is fetched and showProBanner is not called when the shop fragment or its
            // subscription component is absent.
            if(getShopFragment(activity) != null && getShopFragment(activity).getBaseSubscriptionComponent() != null) {
                DeferredManager disposables = new org.jdeferred.impl.DefaultDeferredManager();
                Promise<BillingVM, String, Object> subscription = getShopFragment(activity).getBaseSubscriptionComponent().getHighlightedProductOnShop();
                disposables.when(subscription);
                subscription
                        .done((DoneCallback<BillingVM>) billingVM -> {
                            if (billingVM != null) {
                                if (bannerText != null) {
                                    bannerText.setText(salesFlowManager.getProBannerTitle(getContext(), billingVM.getFormattedMonthlyPrice()));
                                    showProBanner(activity, visibilityState);
                                }
                            }
                        })
                        .fail((FailCallback<String>) s -> {
                            if (bannerText != null) {
                                bannerText.setText(getResources().getString(R.string.pro_popup_and_banner_title_no_product_without_trial));
                                showProBanner(activity, visibilityState);
                            }
                        });
            }
        }
        // For users with a lesson limit, if the text is still hidden 300 ms later, the text and
        // button are forced back to full opacity and the progress bar is hidden. This keeps the
        // banner from being left blank after a timer animation.
        if(app.getSignedInUser() != null && app.getSignedInUser().hasTimeInLessonsLimit()) {
            new Handler().postDelayed(() -> {
                if((textContainer != null) && (textContainer.getVisibility() != View.VISIBLE)) {
                    textContainer.setVisibility(View.VISIBLE);
                    textContainer.setAlpha(1f);
                    bannerButton.setVisibility(View.VISIBLE);
                    bannerButton.setAlpha(1f);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setAlpha(0f);
                }
            }, 300);
        }
    }

    private void openPlayStoreAndManageSubscriptions() {
        // The purchased subscription id is put into the link format string, with an empty string
        // when there is none.
        String subId = salesFlowManager.getPurchasedSubscriptionId() != null ? salesFlowManager.getPurchasedSubscriptionId() : "";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.open_play_store_and_manage_subscription_link, subId)));
            // startActivity can throw when no app handles the intent, so the failure is only
            // logged and the click has no effect.
            getContext().startActivity(intent);
        } catch (Exception e) {
            Log.d("ProBannerView-->", "Google Play can not open");
            e.printStackTrace();
        }
    }

    /**
     * timeLeft is in seconds and the timer works in milliseconds, ticking once a second; 1000
     * seconds gives a 1,000,000 ms timer. The annotation places the call on the UI thread, so the
     * ticks update the view there.
     */
    @UiThread
    protected void countDown(long timeLeft, XActivity activity) {
        countDownTimer = new CountDownTimer(timeLeft * 1000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // millisUntilFinished is cut to whole seconds and split into hours, minutes and
                // seconds. For 3,725,000 ms that is 3725 s, giving 1 hour, 62 minus 60 = 2 minutes
                // and 3725 minus 3720 = 5 seconds. Hours are not capped at 24, so 90,000 s shows
                // 25 hours.
                long hours = TimeUnit.SECONDS.toHours(millisUntilFinished / 1000);

                long minutes = TimeUnit.SECONDS.toMinutes(millisUntilFinished / 1000) - (TimeUnit.SECONDS.toHours(millisUntilFinished / 1000) * 60L);

                long seconds = TimeUnit.SECONDS.toSeconds(millisUntilFinished / 1000) - (TimeUnit.SECONDS.toMinutes (millisUntilFinished / 1000) * 60L);

                if(remainingTimeCounter != null) {
                    Log.d("COUNTER-->", getResources().getString(R.string.pro_banner_remaining_time_count_down, hours, minutes, seconds));
                    remainingTimeCounter.setText(getResources().getString(R.string.pro_banner_remaining_time_count_down, hours, minutes, seconds));
                }
            }

            @Override
            public void onFinish() {
                Log.d("COUNTER-->", "onFinish: ");
                // When the sale ends, the finished timer is dropped and the user is refreshed,
                // which binds again and starts a new countdown if a later end date is set.
                if(activity != null && remainingTimeCounter != null) {
                    pause();
                    restart(activity);
                }
            }
        }.start();
    }

    /**
     * The end date is in epoch seconds and the current time is reduced to epoch seconds.
     * getTimeInMillis is the same instant in every time zone, so the zone does not change the
     * result. An end date 1000 s ahead gives 1000; a past date gives a negative number; an
     * exception hides the counter and returns 0.
     */
    private long calculateRemainingTime(long timeToCalculateWith) {
        long remainingTime = 0;
        try {
            remainingTime = timeToCalculateWith - (Calendar.getInstance(TimeZone.getTimeZone("Europe/Budapest")).getTimeInMillis() / 1000);
        } catch (Exception ex) {
            if(remainingTimeCounter != null) {
                remainingTimeCounter.setVisibility(View.GONE);
            }
            ex.printStackTrace();
        }
        return remainingTime;
    }

    /**
     * Switches the banner into the timer layout. The icon, text and button fade out while the
     * progress bar fades in over 150 ms; the layout is then swapped, and after one second
     * stopLessonTimerInAnim brings the text and button back. The root checks skip this work when
     * the view is not bound. A cancelled animation also swaps the layout and restores the text at
     * once, then once more after the delay.
     */
    public void startLessonTimerInAnim() {
        if(lessonTimerAnimInProgress || (bannerIcon == null)) return;

        lessonTimerAnimInProgress = true;

        if(UiUtils.isAnimationEnabled(getContext())) {
            ObjectAnimator fadeOutIcon = AnimationHelper.buildAlphaFadeOutAnimation(bannerIcon, 150);
            ObjectAnimator fadeOutText = AnimationHelper.buildAlphaFadeOutAnimation(textContainer, 150);
            ObjectAnimator fadeOutBtn = AnimationHelper.buildAlphaFadeOutAnimation(bannerButton, 150);
            ObjectAnimator fadeInProgressBar = AnimationHelper.buildAlphaFadeInAnimation(progressBar, 150);

            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(fadeOutIcon, fadeOutText, fadeOutBtn, fadeInProgressBar);

            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(root != null) {
                        bindAsLessonLimitTimer();
                        lessonTimerAnimInProgress = false;

                        new Handler().postDelayed(() -> {
                            if(root != null) {
                                stopLessonTimerInAnim();
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if(root != null) {
                        bindAsLessonLimitTimer();
                        lessonTimerAnimInProgress = false;
                        stopLessonTimerInAnim();

                        new Handler().postDelayed(() -> {
                            if(root != null) {
                                stopLessonTimerInAnim();
                            }
                        }, 1000);
                    }
                }
            });

            animSet.start();

        } else {
            // With system animations off, the same end state is reached at once with no delay.
            bannerIcon.setVisibility(View.GONE);
            bindAsLessonLimitTimer();
            stopLessonTimerInAnim();
            lessonTimerAnimInProgress = false;
        }
    }

    /**
     * Hides the text and button while the progress bar appears. With animations off, only the text
     * and button are changed, to GONE and zero alpha.
     */
    public void startLessonTimerOutAnim() {
        Log.d("XTIMER->","startLessonTimerOutAnim: called");
        if(textContainer != null) {
            if(UiUtils.isAnimationEnabled(getContext())) {
                ObjectAnimator fadeOutText = AnimationHelper.buildAlphaFadeOutAnimation(textContainer, 150);
                ObjectAnimator fadeOutBtn = AnimationHelper.buildAlphaFadeOutAnimation(bannerButton, 150);
                ObjectAnimator fadeInProgressBar = AnimationHelper.buildAlphaFadeInAnimation(progressBar, 150);

                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(fadeOutText, fadeOutBtn, fadeInProgressBar);

                animSet.start();
            } else {
                textContainer.setVisibility(View.GONE);
                textContainer.setAlpha(0f);
                bannerButton.setVisibility(View.GONE);
                bannerButton.setAlpha(0f);
            }
        }
    }

    /**
     * Reverses the timer-in fade for the text and button only; the icon stays as the timer layout
     * left it.
     */
    public void stopLessonTimerInAnim() {
        if(textContainer != null) {
            if(UiUtils.isAnimationEnabled(getContext())) {
                ObjectAnimator fadeInText = AnimationHelper.buildAlphaFadeInAnimation(textContainer, 150);
                ObjectAnimator fadeInText2 = AnimationHelper.buildAlphaFadeInAnimation(bannerButton, 150);
                ObjectAnimator fadeOutProgressBar = AnimationHelper.buildAlphaFadeOutAnimation(progressBar, 150);

                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(fadeInText, fadeInText2, fadeOutProgressBar);

                animSet.start();
            } else {
                textContainer.setVisibility(View.VISIBLE);
                bannerButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores the full normal look, including the icon. bind uses it when leaving the timer
     * layout finds the text still hidden or part-faded.
     */
    public void stopLessonTimerOutAnim() {
        Log.d("XTIMER->","stopLessonTimerOutAnim: called");
        if(bannerIcon != null) {
            if(UiUtils.isAnimationEnabled(getContext())) {
                ObjectAnimator fadeInIcon = AnimationHelper.buildAlphaFadeInAnimation(bannerIcon, 150);
                ObjectAnimator fadeInText = AnimationHelper.buildAlphaFadeInAnimation(textContainer, 150);
                ObjectAnimator fadeInBtn = AnimationHelper.buildAlphaFadeInAnimation(bannerButton, 150);
                ObjectAnimator fadeOutProgressBar = AnimationHelper.buildAlphaFadeOutAnimation(progressBar, 150);

                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(fadeInIcon, fadeInText, fadeInBtn, fadeOutProgressBar);

                animSet.start();
            } else {
                bannerIcon.setVisibility(View.VISIBLE);
                bannerIcon.setAlpha(1f);
                textContainer.setVisibility(View.VISIBLE);
                textContainer.setAlpha(1f);
                bannerButton.setVisibility(View.VISIBLE);
                bannerButton.setAlpha(1f);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The counter field serves as the check that the views are bound. The sale counter and icon
     * are hidden, the secondary text is shown, and a margin is put on the title that
     * bindAsNormalProBanner later sets back to 0.
     */
    public void bindAsLessonLimitTimer() {
        if(remainingTimeCounter != null) {
            remainingTimeCounter.setVisibility(View.GONE);
            bannerIcon.setVisibility(View.GONE);
            bannerSecondaryText.setVisibility(View.VISIBLE);
            UiUtils.setMargin(bannerText, Math.round(getResources().getDimension(R.dimen._12sdp)), null, null, null);
            boundAsLessonLimitTimer = true;
            root.requestLayout();
        }
    }

    public void bindAsNormalProBanner() {
        bannerSecondaryText.setVisibility(View.GONE);
        bannerIcon.setVisibility(View.VISIBLE);
        bannerIcon.setAlpha(1f);
        UiUtils.setMargin(bannerText, 0, null, null, null);
        boundAsLessonLimitTimer = false;
    }

    public boolean isBoundAsLessonLimitTimer() {
        return boundAsLessonLimitTimer;
    }

    /**
     * Cancels the countdown only while the banner is marked visible and the counter is showing.
     * setBannerVisibility calls this before it changes the state, so a collapse still stops the
     * timer.
     */
    public void pause() {
        if(actualVisibilityState.equals(VisibilityState.VISIBLE)) {
            if(remainingTimeCounter != null && countDownTimer != null && remainingTimeCounter.getVisibility() == View.VISIBLE) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    /**
     * Runs only for a banner marked visible. On success it binds again, opening or closing
     * according to whether a pro banner still applies. On failure it shows an error dialog whose
     * action calls restart again, and the message is the error's cause text, or empty when there
     * is none.
     */
    public void restart(XActivity activity) {
        if(actualVisibilityState.equals(VisibilityState.VISIBLE) && remainingTimeCounter != null) {
            DeferredManager disposables = new org.jdeferred.impl.DefaultDeferredManager();
            Promise<ProfileDTO, RetrofitError, Object> subscription = salesFlowManager.refreshUser();
            disposables.when(subscription);
            subscription
                    .done((DoneCallback<ProfileDTO>) action -> {
                        if (salesFlowManager != null) {
                            bind(activity, salesFlowManager.hasProBanner() ? VisibilityState.VISIBLE : VisibilityState.NOT_VISIBLE);
                        }
                    })
                    .fail((FailCallback<RetrofitError>) throwable -> {
                        if (salesFlowManager != null) {
                            String message = throwable != null ? throwable.getCause() != null ? throwable.getCause().toString() : "" : "";
                            activity.handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, () -> {
                                restart(activity);
                            }));
                        }
                    });
        }
    }

    /**
     * Requests for the current state are ignored, so repeated binds do not replay the animation.
     * Opening animates from 0 to proBannerHeight and closing animates back to 0.
     */
    private void setBannerVisibility(XActivity xActivity, VisibilityState state) {
        if(actualVisibilityState != state) {
            setProBannerVisibility(state.equals(VisibilityState.VISIBLE) ? 0 : proBannerHeight, state.equals(VisibilityState.VISIBLE) ? proBannerHeight : 0);
            if(state.equals(VisibilityState.NOT_VISIBLE)) {
                pause();
            }
            actualVisibilityState = state;
        }
    }

    /**
     * The notch area gets the same colour as the banner so the two read as one strip.
     */
    public void setBackgroundColor(IslandRes islandRes) {
        if(root != null) {
            int color = islandRes.getProBannerColorRes();
            root.setBackgroundColor(getResources().getColor(color));
            notchContainer.setBackgroundColor(getResources().getColor(color));
        }
    }

    /**
     * If the shadow's background is not a GradientDrawable, the cast throws and the exception is
     * only printed, leaving the colours as they were.
     */
    public void resetShadowColor() {
        if(shadow != null) {
            try {
                GradientDrawable gradientDrawable = (GradientDrawable) shadow.getBackground();
                gradientDrawable.setColors(new int[] {getResources().getColor(R.color.title_bar_shadow_default_start), getResources().getColor(R.color.title_bar_shadow_default_end)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setShadowColor(int colorRes) {
        if(shadow != null) {
            try {
                // The given colour with alpha 75 at the top fades to transparent at the bottom of
                // the shadow.
                int color = ColorUtils.setAlphaComponent(getResources().getColor(colorRes), SHADOW_ALPHA);
                GradientDrawable gradientDrawable = (GradientDrawable) shadow.getBackground();
                gradientDrawable.setColors(new int[]{color, getResources().getColor(R.color.transparent) });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The height is written into the layout params on every animation frame, so the parent lays
     * out again as the banner grows or shrinks.
     */
    @UiThread
    protected void setProBannerVisibility(int fromHeight, int toHeight) {
        ValueAnimator heightVA = ValueAnimator.ofInt(fromHeight, toHeight);
        heightVA.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = value;
            setLayoutParams(lp);
        });

        heightVA.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When opening, the view and the notch strip are made visible before the first
                // frame so that the growth can be seen, and the appearance is tracked.
                if(fromHeight == 0) {
                    if(notchContainer != null) {
                        notchContainer.setVisibility(View.VISIBLE);
                    }
                    setVisibility(View.VISIBLE);
                    try {
                        if (salesFlowManager.isMUserInManualSales()) {
                            AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.MANUAL_BANNER_APPEARS);
                        } else {
                            AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.PRO_BANNER_APPEARS);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The listener is told at the start of the animation, with true for opening and
                // false for closing.
                if(proBannerVisibilityListener != null) {
                    proBannerVisibilityListener.onVisibilityChange(fromHeight == 0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After a collapse the notch strip is zeroed and removed, and proBannerHeight goes
                // back to the base size so the next open adds the notch height again. The whole
                // view is then set to GONE.
                if(toHeight == 0) {
                    if (notchContainer != null) {
                        notchContainer.getLayoutParams().height = 0;
                        notchContainer.setVisibility(View.GONE);
                        proBannerHeight = Math.round(getResources().getDimension(R.dimen.pro_banner_height_with_shadow));
                    }
                    setVisibility(View.GONE);
                }
            }
        });

        heightVA.setDuration(ANIM_DURATION);
        heightVA.start();
    }

    /**
     * Ignored while the lesson-timer in-animation is running, so the title is not replaced during
     * the layout swap.
     */
    public void setRemainingTimeUntilSessionRestart(String remainingTime) {
        if(bannerText != null && !lessonTimerAnimInProgress) {
            bannerText.setText(getResources().getString(R.string.banner_time_until_unblock, remainingTime));
        }
    }
}
