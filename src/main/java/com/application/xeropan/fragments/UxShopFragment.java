/*
 * Runs an in-app subscription shop screen. After its views are bound, it lays out the screen for
 * the user's base or pro status and connects a subscription component to the billing client. It
 * then fetches priced products, binds them to a product list and up to four buttons, and shows
 * several sales popups: pro, purchase-cancelled, re-subscription, grace period and full-screen
 * sale. Subclasses decide whether the screen sits on an island, whether it can be dismissed, and
 * what happens when it enters or leaves the screen. The flags onScreen and shopAlreadyInitialized,
 * the pending command list and the best-deal purchase command link these pieces: the billing setup
 * callback, product fetching, lifecycle start and stop, and the slide-in and slide-out animations.
 * Product fetches made while billing is not alive are queued and run when the billing client
 * reports setup finished. A best-deal purchase command runs only while the screen is on screen,
 * after a short delay.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;

import com.application.xeropan.R;
import com.application.xeropan.core.BaseActivity;
import com.application.xeropan.core.ResourceManager;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.core.event.ClosePurchaseCancelPopup;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.ShopFailedToConnectEvent;
import com.application.xeropan.core.event.ShopReadyAndConnectedEvent;
import com.application.xeropan.core.event.ShowProBannerEvent;
import com.application.xeropan.dkt.SessionManager;
import com.application.xeropan.interfaces.ClickableStringCallback;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.UxDialogProVM;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.shop.command.FetchProductsCommand;
import com.application.xeropan.shop.command.SetShopScreenCommand;
import com.application.xeropan.shop.command.StartBestDealProductPurchaseCommand;
import com.application.xeropan.shop.event.ShopToBaseEvent;
import com.application.xeropan.shop.event.ShopToProEvent;
import com.application.xeropan.shop.helper.CtaTitleHelper;
import com.application.xeropan.shop.helper.FinePrintHelper;
import com.application.xeropan.shop.helper.ShopScreenInvoker;
import com.application.xeropan.shop.helper.SubscriptionTrackingHelper;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.logic.ShopProvider;
import com.application.xeropan.shop.logic.SubscriptionComponent;
import com.application.xeropan.shop.logic.SubscriptionManagerAdapter;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.shop.view.AlreadyProUserView;
import com.application.xeropan.shop.view.SalesPopupFragment_;
import com.application.xeropan.shop.view.ShopButton;
import com.application.xeropan.shop.view.ShopCommonQuestionView;
import com.application.xeropan.shop.view.ShopProductionsView;
import com.application.xeropan.shop.view.ShopSectionTitleView;
import com.application.xeropan.shop.view.SupportUsView;
import com.application.xeropan.tests.LessonTimer;
import com.application.xeropan.tests.LessonTimer_;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.Command;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.StringUtils;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.CompareTableView;
import com.application.xeropan.views.ProFunctionsViewPager;
import com.application.xeropan.views.SocialReferenceView;
import com.application.xeropan.views.SocialReferenceView_;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;
import org.androidannotations.annotations.res.StringArrayRes;

import retrofit.RetrofitError;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

@EFragment
public abstract class UxShopFragment extends XFragment {

    /**
     * Called by the close button, by onCloseDialog (only when dismiss is requested and canDismiss
     * is true) and, unconditionally, when the unsuccessful-payment dialog closes. onDispose sets
     * it to null.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * Duration in milliseconds of the slide-and-fade animations in showShopScreen and
     * hideShopScreen.
     */
    private static final int SHOP_ANIM_DURATION = 600;
    /**
     * Delay in milliseconds before executeBestDealProductPurchaseCommand runs the stored best-deal
     * purchase command.
     */
    private static final int PURCHASE_DELAY = 600;

    /**
     * ctaTitleHelper reports through this interface. It gives either a priced product with its CTA
     * title or a fallback title. setBestDealProductForCtaCall passes these to
     * proPopupCTATitleReady and proPopupCTATitleFailedToLoad.
     */
    public interface CtaTitleCallback {
        void ctaTitleReady(BillingVM billingVM, String title, boolean shouldSkipCTAUpdate);
        void onFail(String fallbackTitle, boolean shouldSkipCTAUpdate);
    }

    /**
     * Owns the billing connection and the purchase flows. It is initialised in onActivityCreated,
     * initialised again by fetchProductsWithPrice when billing is not alive, and cleared in
     * onDispose without a null check.
     */
    @Bean
    protected
    SubscriptionComponent baseSubscriptionComponent;

    /**
     * Receives the view set through the builder in init. Its screen status (BASE_STATUS or
     * PRO_STATUS) decides which sections are shown, bound or removed.
     */
    @Bean
    protected
    ShopScreenInvoker shopScreenInvoker;

    @Bean
    protected
    SalesFlowManager salesFlowManager;

    @Bean
    protected SessionManager sessionManager;

    @ViewById
    protected TextView commonQuestionsTitle;
    @ViewById
    protected ShopCommonQuestionView commonQuestionOne,
            commonQuestionTwo,
            commonQuestionThree,
            commonQuestionFour,
            commonQuestionFive;
    /**
     * Four purchase buttons in a fixed order. initShopButtons binds product i to button i and
     * hides any button that has no product.
     */
    @ViewsById({R.id.buttonOne, R.id.buttonTwo, R.id.buttonThree, R.id.buttonFour})
    protected
    List<ShopButton> buttons;

    @ViewById
    protected LinearLayout buttonsContainer;

    @StringArrayRes(R.array.shop_screen_title_highlighted_words)
    protected String[] highlightedWords;

    /**
     * Filled in init from ResourceManager rather than from an annotated array resource. It is the
     * non-trial title text used by the buttons title and the main title.
     */
    protected String[] shopScreenTitlePartials;

    /**
     * Written only as the last step of handleOnScreenState. While it is false, bindScreen drops
     * product results and provideStartBestDealPurchaseCommand stores its command instead of
     * running it.
     */
    protected boolean onScreen;

    /**
     * Makes initProViewPager configure the carousel only once. This class never sets it back to
     * false.
     */
    protected boolean viewPagerInitialized;

    /**
     * Becomes true once products are bound or a fetch fails. onStart and onStop only refetch,
     * shimmer or prepare a refresh after that. It also decides whether a billing error is shown at
     * once or deferred.
     */
    protected boolean shopAlreadyInitialized;

    @ViewById
    protected ShopProductionsView productsView;

    @ViewById
    protected ShopSectionTitleView mainTitle;

    @ViewById
    protected FrameLayout notchContainer;

    @ViewById
    protected ShopSectionTitleView buttonsTitle;

    @ViewById
    protected NestedScrollView scrollView;

    @ViewById
    protected
    ProFunctionsViewPager proViewPager;


    @ViewById
    protected TextView alreadyPROUserHint;

    @ViewById
    protected ScrollingPagerIndicator indicator;

    @ViewById
    protected FrameLayout closeButton;

    @ViewById
    protected View clickTrap;

    @ViewById
    protected ViewGroup socialRefViewContainer;

    /**
     * Built in init only when the signed-in user's A/B info enables social references. Otherwise
     * it stays null, and every use is null-checked.
     */
    protected SocialReferenceView socialReferenceView;

    @ViewById
    protected SupportUsView supportUsView;

    @ViewById
    protected AlreadyProUserView alreadyProUserView;

    @ViewById
    protected CompareTableView compareTableView;

    @StringArrayRes(R.array.shop_screen_trial_title_partials)
    protected String[] shopScreenTrialTitlePartials;
    @StringArrayRes(R.array.shop_screen_trial_title_highlighted_words)
    protected String[] highlightedTrialWords;
    /**
     * Starts from salesFlowManager's trial-mode flag. bindScreen passes it to setMainTitle as the
     * previous mode, then replaces it with the highlighted product's trial flag.
     */
    protected boolean mainTitleInTrialMode;

    @Bean
    protected CtaTitleHelper ctaTitleHelper;

    /**
     * Created in init. It shows every dialog here and exposes the open popup's CTA button,
     * discount label and remaining-time text view.
     */
    protected SimplePopupHelper simplePopupHelper;

    /**
     * Set with setShopProvider and cleared in onDispose. It is told when billing setup finishes,
     * and it is given provideFor.
     */
    protected ShopProvider shopProvider;

    /**
     * ADVERTISEMENT switches purchase tracking to the advertisement type and makes init queue a
     * best-deal purchase. Any other value, or null, behaves like a normal shop visit.
     */
    protected ShopProvider.ProvideFor provideFor;

    protected DismissCallback dismissCallback;

    /**
     * Fetched lazily in startLookingForRestartTime. onStart only resumes the countdown once it
     * exists.
     */
    private LessonTimer lessonTimer;

    /**
     * Commands waiting for billing setup to finish. doOnBillingClientSetupFinished runs them in
     * insertion order. Leaving the screen clears the list, and onDispose sets it to null, so null
     * checks guard every use.
     */
    protected List<Command> pendingCommands;

    /**
     * One-shot purchase command. It is cleared after it runs, when the screen is hidden and in
     * onDispose, so a hide before the delay expires cancels it.
     */
    protected Command startBestDealProductPurchaseCommand;

    /**
     * Filled by doOnPurchaseCancelled. It picks the title and message of the purchase-cancelled
     * popup: the trial texts when true, the after-trial texts when false.
     */
    protected boolean cancelledPurchaseHasTrial;

    /**
     * Defaults to true and is only read and written through its getter and setter in this class.
     */
    protected boolean enablePurchaseFromMoreAboutPro = true;

    /**
     * Makes the social-reference impression get tracked at most once per product fetch.
     * fetchProductsWithPrice resets it.
     */
    protected boolean socialRefOnScreenAnalyticsSent;

    @Bean
    ResourceManager resourceManager;

    /**
     * Order matters here. The title partials and simplePopupHelper must exist before bindMainTitle
     * and the popups use them. The builder must be bound before the invoker can set visibility or
     * report a screen status.
     */
    @AfterViews
    protected void init() {
        shopScreenTitlePartials = resourceManager.getShopScreenTitlePartials(getContext());
        simplePopupHelper = new SimplePopupHelper();
        mainTitleInTrialMode = salesFlowManager.bindShopScreenInTrialMode();
        pendingCommands = new ArrayList<>();

        // Each link in the user → A/B info chain is null-checked, so a missing user or missing A/B
        // info simply means no social reference view.
        boolean hasSocialRef = app.getSignedInUser() != null && app.getSignedInUser().getAbInfo() != null && app.getSignedInUser().getAbInfo().showSocialReference();
        if (hasSocialRef) {
            socialReferenceView = SocialReferenceView_.build(getContext());
            socialRefViewContainer.setVisibility(View.VISIBLE);
            socialRefViewContainer.addView(socialReferenceView);
            socialReferenceView.bind(getChildFragmentManager());
        }
        bindMainTitle();
        commonQuestionOne.bind(getString(R.string.shop_common_question_have_to_do_title), getString(R.string.shop_common_question_have_to_do_text));
        commonQuestionTwo.bind(getString(R.string.shop_common_question_what_support_title), getString(R.string.shop_common_question_what_support_text));
        commonQuestionThree.bind(getString(R.string.shop_common_question_what_include_title), getString(R.string.shop_common_question_what_include_text));
        commonQuestionFour.bind(getString(R.string.shop_common_question_when_charched_title), getString(R.string.shop_common_question_when_charched_text));
        commonQuestionFive.bind(getString(R.string.shop_common_question_what_do_you_have_to_do_title), getString(R.string.shop_common_question_what_do_you_have_to_do_text));
        buttonsTitle.bind(shopScreenTitlePartials, highlightedWords);

        // Dismissible variants show the close button and push the main title down by the _37sdp
        // dimension so it sits below the button.
        if (canDismiss()) {
            closeButton.setVisibility(View.VISIBLE);
            mainTitle.setPadding(mainTitle.getPaddingLeft(), Math.round(getResources().getDimension(R.dimen._37sdp)),
                    mainTitle.getPaddingRight(), mainTitle.getPaddingBottom());
        }

        // The trial flag from salesFlowManager is only the first guess. bindScreen rebinds the
        // title and compare table once the highlighted product's real trial period is known.
        mainTitle.bindSimpleTitleWithoutCrownImage(salesFlowManager.bindShopScreenInTrialMode());
        compareTableView.bind(salesFlowManager.bindShopScreenInTrialMode());
        SetShopScreenCommand.Builder screenBuilder = new SetShopScreenCommand.Builder()
                .setMainTitle(mainTitle)
                .setProViewPager(proViewPager)
                .setProductsView(productsView)
                .setAlreadyPROUserHint(alreadyPROUserHint)
                .setButtonsTitle(buttonsTitle)
                .setButtonsContainer(buttonsContainer)
                .setBottomView(supportUsView)
                .setCloseButton(closeButton)
                .setCompareTableView(compareTableView)
                .setAlreadyProUserView(alreadyProUserView)
                .setOnIsland(onIsland())
                .setHasTimeInLessonsLimit(hasTimer())
                .setSalesFlowManager(salesFlowManager);
        shopScreenInvoker.bind(screenBuilder);
        shopScreenInvoker.setScreenComponentsVisibilityAccordingStatus();

        // BASE_STATUS gets the already-pro link and, on an island, the feature carousel.
        // PRO_STATUS drops the product list and carousel, and DKT members also lose the marketing
        // sections. Any other status leaves the layout as the invoker set it.
        switch (shopScreenInvoker.getScreenStatus()) {
            case BASE_STATUS:
                initAlreadyProUserHint();
                if (onIsland()) {
                    initProViewPager();
                }
                break;
            case PRO_STATUS:
                if (sessionManager.isDktMember()) {
                    removeSocialReferenceView();
                    removeCompareTableView();
                    removeSupportUsView();
                    removeCommonQuestions();
                }
                removeProductsView();
                removeProViewPager();
                break;
        }

        // An advertisement entry prepares a best-deal purchase. If onScreen is still false, the
        // command waits until handleOnScreenState(true) runs it.
        if (provideFor != null && provideFor.equals(ShopProvider.ProvideFor.ADVERTISEMENT)) {
            provideStartBestDealPurchaseCommand();
        }

        // The notch height can only be applied after layout. The listener removes itself on its
        // first call, so the height is set once, and the null check covers a view that has already
        // been released.
        notchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (notchContainer != null) {
                    notchContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    notchContainer.getLayoutParams().height = UiUtils.getNotchHeight(getXActivity());
                    notchContainer.requestLayout();
                }
            }
        });

        // The scroll-based impression check is only installed when a social reference view was
        // built.
        if (socialReferenceView != null) {
            setSocialRefVisibilityCheck();
        }
    }

    /**
     * The billing component is initialised here rather than in init because it is handed the
     * hosting activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBaseSubscriptionComponent();
    }

    /**
     * When billing is alive, the products are requested directly. Otherwise a FetchProductsCommand
     * is queued and billing is initialised again; its setup-finished callback then runs the queue.
     * Resetting the social pager and its analytics flag lets every fetch report the impression
     * again.
     */
    protected void fetchProductsWithPrice() {
        if (socialReferenceView != null) {
            socialReferenceView.resetPagersPosition();
            socialRefOnScreenAnalyticsSent = false;
        }
        if (baseSubscriptionComponent.billingManagerStillAlive()) {
            DeferredManager compositeSubscription = new org.jdeferred.impl.DefaultDeferredManager();
            Promise observable = baseSubscriptionComponent.getProductsWithPrice();
            compositeSubscription.when(observable);
            // On failure no error is shown. The fetch only marks the shop as initialised, so the
            // next onStart tries again.
            observable.done((DoneCallback<List<BillingVM>>) billingVMS -> bindScreen(billingVMS))
                    .fail((FailCallback<String>) x -> shopAlreadyInitialized = true);
        } else {
            // When billing had to be reconnected, a failed fetch marks the shop initialised and
            // shows the billing error immediately.
            FetchProductsCommand fetchProductsCommand = new FetchProductsCommand(baseSubscriptionComponent, new FetchProductsCommand.FetchProductCommandCallback() {
                @Override
                public void onFail() {
                    shopAlreadyInitialized = true;
                    baseSubscriptionComponent.handlePlayServiceError();
                }

                @Override
                public void onSuccess(List<BillingVM> products) {
                    bindScreen(products);
                }
            });
            pendingCommands.add(fetchProductsCommand);
            initBaseSubscriptionComponent();
        }
    }

    /**
     * Results are ignored when null, empty or arriving while off screen. In that case
     * shopAlreadyInitialized is not set by them, so onStart does not yet treat the shop as loaded.
     */
    final void bindScreen(List<BillingVM> billingVMS) {
        if (billingVMS == null || billingVMS.size() <= 0 || !onScreen) {
            return;
        }
        shopAlreadyInitialized = true;

        // Only base-status users get the product list and buttons. Each gets its own sorted copy,
        // with the best deal first.
        if (shopScreenInvoker.getScreenStatus().equals(ShopScreenInvoker.ScreenStatus.BASE_STATUS)) {
            initProductsView(sortProducts(billingVMS));
            initShopButtons(sortProducts(billingVMS));
        }

        DeferredManager compositeSubscription = new org.jdeferred.impl.DefaultDeferredManager();
        Promise observable = baseSubscriptionComponent.getHighlightedProductOnShop();
        compositeSubscription.when(observable);
        // The highlighted product's trial flag picks the compare table mode and the title text,
        // and the old mainTitleInTrialMode is passed in before being replaced. The visibility
        // refresh runs even when the fragment is detached or the product is null.
        observable.done((DoneCallback<BillingVM>) billingVM -> {
            if (isAdded() && billingVM != null) {
                boolean hasTrialPeriod = billingVM.getProductInfoDTO().hasTrialPeriod();
                compareTableView.bind(hasTrialPeriod);
                shopScreenInvoker.setMainTitle(mainTitle, productsView,
                        provideMainTitleText(hasTrialPeriod),
                        provideMainTitleHighlightedWords(hasTrialPeriod),
                        mainTitleInTrialMode, hasTrialPeriod);
                mainTitleInTrialMode = hasTrialPeriod;
            }
            if (shopScreenInvoker != null) {
                shopScreenInvoker.setScreenComponentsVisibilityAccordingStatus();
            }
        }).fail((FailCallback<String>) s -> getXActivity().handleError(new DialogMessage(s, DialogMessage.DialogType.ERROR, new BaseActivity.RetryCallback() {
            @Override
            public void retry() {
                bindScreen(billingVMS);
            }
        })));
    }

    /**
     * Title partials and highlighted words must come from the same pair, trial or standard, so the
     * highlight positions match the text; provideMainTitleHighlightedWords chooses with the same
     * rule.
     */
    private String[] provideMainTitleText(boolean hasTrialPeriod) {
        return hasTrialPeriod ? shopScreenTrialTitlePartials : shopScreenTitlePartials;
    }

    private String[] provideMainTitleHighlightedWords(boolean hasTrialPeriod) {
        return hasTrialPeriod ? highlightedTrialWords : highlightedWords;
    }

    /**
     * Chooses the trial or standard title from salesFlowManager, not from a product. It also shows
     * the free-trial cancel hint only in trial mode.
     */
    @UiThread
    protected void bindMainTitle() {
        if (mainTitle != null) {
            String[] titlePartials = salesFlowManager.bindShopScreenInTrialMode() ? shopScreenTrialTitlePartials : shopScreenTitlePartials;
            // This local variable shadows the field of the same name, so the field is read through
            // UxShopFragment.this.
            String[] highlightedWords = salesFlowManager.bindShopScreenInTrialMode() ? highlightedTrialWords : UxShopFragment.this.highlightedWords;
            mainTitle.bind(titlePartials, highlightedWords);
            productsView.setFreeTrialCancelHintVisibility(salesFlowManager.bindShopScreenInTrialMode());
        }
    }

    /**
     * Purchases are tracked as SHOP unless the shop was opened for an advertisement. The adapter
     * below connects billing events to this fragment's screen, popups and dismissal.
     */
    private void initBaseSubscriptionComponent() {
        if (baseSubscriptionComponent != null) {
            SubscriptionTrackingHelper.PurchaseType purchaseType = SubscriptionTrackingHelper.PurchaseType.SHOP;
            if (provideFor != null && provideFor.equals(ShopProvider.ProvideFor.ADVERTISEMENT)) {
                purchaseType = SubscriptionTrackingHelper.PurchaseType.ADVERTISEMENT;
            }
            baseSubscriptionComponent.initComponent(new SubscriptionManagerAdapter() {

                @Override
                public void doOnBillingClientSetupFinished() {
                    if (shopProvider != null) {
                        shopProvider.shopReadyAndConnected(provideFor);
                    }
                    if (UxShopFragment.this.pendingCommands != null && UxShopFragment.this.pendingCommands.size() > 0) {
                        for (Command command : UxShopFragment.this.pendingCommands) {
                            command.execute();
                        }
                    }
                    ServiceBus.triggerEvent(new ShopReadyAndConnectedEvent(onIsland()));
                }

                @Override
                public void doOnPlayServiceError(int responseCode) {
                    if (shopAlreadyInitialized) {
                        baseSubscriptionComponent.handlePlayServiceError();
                    } else {
                        baseSubscriptionComponent.setPendingError(true);
                    }
                    ServiceBus.triggerEvent(new ShopFailedToConnectEvent());
                }

                @Override
                public void doOnPurchaseCancelled(boolean hasTrial) {
                    cancelledPurchaseHasTrial = hasTrial;
                    initializePurchaseCancelledFlow();
                }

                @Override
                public void setScreenEnabled(boolean enabled) {
                    setScreenEnabledOrDisabled(enabled);
                }

                @Override
                public void onCloseDialog(boolean dismiss) {
                    if (dismissCallback != null && canDismiss()) {
                        if (dismiss) {
                            dismissCallback.onDismiss();
                        }
                    }
                }

                @Override
                public void userRefreshedAfterSuccessfulPayment() {
                    if (isAdded()) {
                        resetShop();
                    }
                }

                @Override
                public void onUnSuccessfulPaymentDialogClosed() {
                    if (dismissCallback != null) {
                        dismissCallback.onDismiss();
                    }
                }

            }, purchaseType, getXActivity());
        }
    }

    /**
     * The cancelled popup is shown before the pro-popup sales flow is triggered with the
     * purchase-cancel action.
     */
    private void initializePurchaseCancelledFlow() {
        showPurchaseCancelledPopup();
        baseSubscriptionComponent.triggerProPopupSalesFlow(UserActionType.USER_ACTION_PURCHASE_CANCEL, null);
    }

    /**
     * Does nothing when ctaTitleHelper is null, and the callback is then never called.
     */
    public void getTitleForPopupCTA(final CtaTitleCallback callback) {
        if (ctaTitleHelper != null) {
            ctaTitleHelper.provideBestDealProductForCTA(getContext(), baseSubscriptionComponent, callback);
        }
    }

    /**
     * Each best-deal product is inserted at index 0 and the others are appended, so several best
     * deals end up in reverse order. Example: [A, B*, C, D*] becomes [A], then [B, A], then [B, A,
     * C], then [D, B, A, C].
     */
    private List<BillingVM> sortProducts(List<BillingVM> billingVMS) {
        List<BillingVM> sorted = new ArrayList<>();
        for (int i = 0; i < billingVMS.size(); i++) {
            if (billingVMS.get(i).getProductInfoDTO().isBestDeal()) {
                sorted.add(0, billingVMS.get(i));
            } else {
                sorted.add(billingVMS.get(i));
            }
        }
        return sorted;
    }

    /**
     * Builds a new sales popup fragment with the current sale info and shows it through the
     * activity's fragment manager. A null activity shows nothing.
     */
    @UiThread
    protected void showFullScreenSalePopup(final XActivity activity) {
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            SalesPopupFragment_.builder().build().bind(salesFlowManager.getSaleInfo(), fragmentManager);
        }
    }

    /**
     * The whole hint text becomes one underlined link. Tapping it opens an explanation dialog
     * whose button only closes the dialog.
     */
    private void initAlreadyProUserHint() {
        if (isAdded() && alreadyPROUserHint != null) {
            setClickableText(getString(R.string.shop_already_pro_user_hint), new ClickableStringCallback() {
                @Override
                public void execute() {
                    UXDialogManager dialogManager = new UXDialogManager
                            .Builder()
                            .setTitle(getResources()
                                    .getString(R.string.shop_already_pro_popup_title))
                            .setMessage(getResources()
                                    .getString(R.string.shop_already_pro_popup_message))
                            .setNextButtonText(getResources()
                                    .getString(R.string.shop_already_pro_popup_button_title))
                            .setNextButtonListener(list -> simplePopupHelper.closeDialogs())
                            .showCloseButton()
                            .build();
                    if (isAdded() && getContext() != null) {
                        simplePopupHelper.showUXDialog(getContext(), dialogManager, true);
                    }
                }
            }, alreadyPROUserHint);
        }
    }

    /**
     * Runs once thanks to viewPagerInitialized. It sets the page scaling, routes product taps to
     * purchase or to the unsuccessful-payment popup, picks the timer mode when the user has a
     * lesson-time limit, and binds the pages.
     */
    private void initProViewPager() {
        if (isAdded() && proViewPager != null && !viewPagerInitialized) {
            // Pages shrink towards half size as they move away from the centre
            proViewPager.setPageTransformer(false, (page, position) -> {
                View pageImage = page.findViewById(R.id.imageContainer);
                if (pageImage != null) {
                    // Scale is |(|position| − 1)| / 2 + 0.5. At position 0 it is 1.0, at ±0.5 it
                    // is 0.75 and at ±1 it is 0.5.
                    float scaleFactor = (Math.abs(Math.abs(position) - 1)) / 2 + 0.5f;
                    pageImage.setScaleX(scaleFactor);
                    pageImage.setScaleY(scaleFactor);
                }
            });
            // A user who is already pro gets the unsuccessful-payment popup instead of a second
            // purchase.
            productsView.setShopProductionListener((position, billingVM) -> {
                if (!salesFlowManager.isUserPro()) {
                    baseSubscriptionComponent.startPurchaseFlow(billingVM);
                } else {
                    baseSubscriptionComponent.showUnsuccessfulPaymentPopup();
                }
            });
            proViewPager.setMode(hasTimer() ?
                    ProFunctionsViewPager.Mode.SHOP_WITH_TIMER
                    : ProFunctionsViewPager.Mode.SHOP);
            proViewPager.bind(this.getChildFragmentManager());
            viewPagerInitialized = true;
        }
    }

    @Click({R.id.closeButton})
    protected void onCloseClick() {
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }

    }

    private void initProductsView(List<BillingVM> billingVMs) {
        if (isAdded() && productsView != null) {
            productsView.bindIt(billingVMs);
            productsView.setDiscountedProductPrice(baseSubscriptionComponent.getDiscountedProductPrice());
        }
    }

    /**
     * Button i is bound to product i, and only button 0 gets the highlighted flag. With three
     * products, get(3) throws for buttonFour, which is then hidden. Products beyond the fourth are
     * ignored.
     */
    private void initShopButtons(List<BillingVM> billingVMS) {
        if (isAdded() && billingVMS != null && billingVMS.size() != 0) {
            for (int i = 0; i < buttons.size(); i++) {
                try {
                    final int position = i;
                    final BillingVM billingVM = billingVMS.get(i);
                    // A tap uses the product passed back by the button, which is the one bound
                    // here, and blocks purchases for users who are already pro.
                    buttons.get(i).bind((button, clickedBillingVM, clickedPosition) -> {

                        if (!salesFlowManager.isUserPro()) {
                            baseSubscriptionComponent.startPurchaseFlow(clickedBillingVM);
                        } else {
                            baseSubscriptionComponent.showUnsuccessfulPaymentPopup();
                        }
                    }, billingVM, position, position == 0);
                } catch (IndexOutOfBoundsException e) {
                    buttons.get(i).setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Refreshes the user before showing the sale popup and the pro banner event. On failure, the
     * error text is the cause's string or empty, and retry runs this method again.
     */
    public void handleFullScreenSalesPopup() {
        DeferredManager compositeSubscription = new org.jdeferred.impl.DefaultDeferredManager();
        Promise observable = salesFlowManager.refreshUser();
        compositeSubscription.when(observable);
        observable.done((DoneCallback<ProfileDTO>) userDTO -> {
            if (isAdded()) {
                showFullScreenSalePopup(getXActivity());
                ServiceBus.triggerEvent(new ShowProBannerEvent());
            }
        }).fail((FailCallback<RetrofitError>) e -> {
            String message = e != null && e.getCause() != null ? e.getCause().toString() : "";
            getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new BaseActivity.RetryCallback() {
                @Override
                public void retry() {
                    handleFullScreenSalesPopup();
                }
            }));
        });
    }

    /**
     * Skips the user refresh. The banner event is sent before the popup is shown.
     */
    public void handleFullScreenSalesPopupWithoutUserRefresh() {
        ServiceBus.triggerEvent(new ShowProBannerEvent());
        showFullScreenSalePopup(getXActivity());
    }

    /**
     * When the screen appears and a billing error was deferred, only that error is shown and the
     * method returns early: the subclass hook is not called and the onScreen field keeps its old
     * value. Otherwise a stored best-deal purchase is scheduled and shimmering starts.
     */
    public void handleOnScreenState(final boolean onScreen) {
        if (onScreen) {
            if (!shopAlreadyInitialized && baseSubscriptionComponent.hasPendingError()) {
                baseSubscriptionComponent.handlePlayServiceError();
                shopAlreadyInitialized = true;
                return;
            }
            if (startBestDealProductPurchaseCommand != null) {
                executeBestDealProductPurchaseCommand();
            }
            startButtonsShimming();
        } else {
            stopButtonsShimming();
            if (pendingCommands != null) {
                pendingCommands.clear();
            }
        }
        if (!onScreen && baseSubscriptionComponent != null) {
            baseSubscriptionComponent.setPurchaseType(SubscriptionTrackingHelper.PurchaseType.SHOP);
        }
        // The subclass hook runs before the field is updated, so inside it this.onScreen still
        // holds the previous state.
        onScreen(onScreen);
        this.onScreen = onScreen;
    }

    protected abstract void onScreen(boolean onScreen);

    /**
     * onDispose runs before the superclass teardown so the views and the subscription component
     * are released while the fragment is still intact.
     */
    @Override
    public void onDestroy() {
        onDispose();
        super.onDestroy();
    }

    /**
     * Releases the carousel, invoker, social view and subscription component, and drops the
     * references to the callbacks and commands. Removing the scroll view's children detaches the
     * whole shop layout.
     */
    public void onDispose() {
        if (proViewPager != null) {
            proViewPager.dispose();
        }
        if (shopScreenInvoker != null) {
            shopScreenInvoker.clear();
        }
        if (pendingCommands != null) {
            pendingCommands.clear();
        }
        if (socialReferenceView != null) {
            socialReferenceView.dispose();
        }
        shopProvider = null;
        dismissCallback = null;
        pendingCommands = null;
        startBestDealProductPurchaseCommand = null;
        baseSubscriptionComponent.clear();
        if (scrollView != null) {
            scrollView.removeAllViews();
        }
    }

    /**
     * The event bus subscription is tied to the started state. A shop that has already loaded
     * refetches prices on every start, and the lesson-timer watch resumes only when a timer exists
     * and the user has a time limit.
     */
    @Override
    public void onStart() {
        super.onStart();
        ServiceBus.register(this);
        if (shopAlreadyInitialized) {
            fetchProductsWithPrice();
            startButtonsShimming();
        }
        if (lessonTimer != null && simplePopupHelper != null && hasTimeInLessonsLimit()) {
            startLookingForRestartTime();
        }
    }

    /**
     * Unregisters from the bus. Once the shop has loaded, it stops shimmering, and island screens
     * also prepare the subscription component for a refresh.
     */
    @Override
    public void onStop() {
        super.onStop();
        ServiceBus.unregister(this);
        if (shopAlreadyInitialized) {
            stopButtonsShimming();
            if (onIsland()) {
                baseSubscriptionComponent.prepareForRefresh();
            }
        }
    }

    /**
     * Bus event for the user falling back to base status: sets up the already-pro link and the
     * carousel again.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onShopToBaseEvent(ShopToBaseEvent event) {
        initAlreadyProUserHint();
        initProViewPager();
    }

    /**
     * Bus event for the user becoming pro: stops and disposes the carousel and clears the product
     * list.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onShopToProEvent(ShopToProEvent event) {
        removeProViewPager();
        removeProductsView();
    }

    /**
     * A null price switches the message and button to the no-product fallback text. A non-empty
     * monthPeriod is parsed as an integer for the fine print, and an empty one keeps the loading
     * text. The discount label shows the best deal's percentage when one exists and is hidden
     * otherwise.
     */
    @UiThread
    protected void showReSubscriptionPopup(final String price, final String whole, final String monthPeriod) {
        if (isAdded() && getContext() != null) {
            UxDialogProVM dialogProVM = new UxDialogProVM(DialogItemVM.DialogItemType.ITEM_PRO,
                    getResources().getString(R.string.resubscribe_popup_title),
                    (price != null) ? getResources().getString(R.string.resubscribe_popup_message, price, monthPeriod) : getResources().getString(R.string.pro_popup_and_banner_title_no_product_without_trial));
            UXDialogManager dialogManager = new UXDialogManager
                    .Builder()
                    .addDialogItem(dialogProVM)
                    .setNextButtonText((price != null) ? getResources().getString(R.string.resubscribe_popup_button_text, price) : getResources().getString(R.string.pro_popup_and_banner_title_no_product_without_trial))
                    .setCancelButtonText(getResources().getString(R.string.resubscribe_popup_cancel_text))
                    .setCustomBgRes(R.drawable.pro_popup_bg)
                    .setCustomFontColor(R.color.white)
                    .setNextButtonBottomMargin(Math.round(getResources().getDimension(R.dimen.pro_popup_next_button_bottom_margin)))
                    .setNextButtonListener(list -> {
                        if (simplePopupHelper != null && getXActivity() != null) {
                            simplePopupHelper.closeDialogs();
                            getXActivity().showShop();
                        }
                    })
                    .setBottomMargin(Math.round(getResources().getDimension(R.dimen.pro_popup_bottom_margin)))
                    .setTitleTopPadding(0)
                    .setNextButtonBgRes(R.drawable.pro_button_selector)
                    .setNextButtonTextColorRes(R.color.pro_popup_cta_text_color)
                    .setUpperImageRes(R.drawable.professor_pro_cancelled)
                    .setNextButtonInfoLabelText(FinePrintHelper.getFinePrintLoadingText(getContext(), salesFlowManager))
                    .setNextButtonInfoLabelContainerVisibility(true)
                    .build();
            if (simplePopupHelper != null && getContext() != null) {
                simplePopupHelper.showUXDialog(getContext(), dialogManager, true);
                TextView buttonInfoLabelTextView = (TextView) simplePopupHelper.findViewById(R.id.nextButtonInfoLabelText);
                if (buttonInfoLabelTextView != null && !monthPeriod.isEmpty()) {
                    buttonInfoLabelTextView.setText(FinePrintHelper.getFinePrintText(getContext(), false, whole, Integer.parseInt(monthPeriod)));
                }
                if (simplePopupHelper.getDiscountLabel() != null) {
                    if (baseSubscriptionComponent.hasBestDealProduct()) {
                        simplePopupHelper.getDiscountLabel().bind(getResources().getString(R.string.short_discount_label, salesFlowManager.getBestDealProduct().getDiscountPercentage()));
                        AnimationHelper.alphaFadeInAnimation(simplePopupHelper.getDiscountLabel(), 500);
                    } else {
                        simplePopupHelper.getDiscountLabel().setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Accepting closes the dialog and opens Play Store subscription management. Cancel and the
     * close button only dismiss it.
     */
    @UiThread
    protected void showGracePeriodStartPopup() {
        if (isAdded() && getContext() != null) {
            UXDialogManager dialogManager = new UXDialogManager
                    .Builder()
                    .setTitle(getResources().getString(R.string.grace_period_popup_title))
                    .setMessage(getResources().getString(R.string.grace_period_popup_message))
                    .setNextButtonText(getResources().getString(R.string.grace_period_popup_accept_button))
                    .setCancelButtonText(getResources().getString(R.string.grace_period_popup_cancel_button))
                    .setNextButtonListener(list -> {
                        simplePopupHelper.closeDialogs();
                        baseSubscriptionComponent.openPlayStoreAndManageSubscriptions();
                    })
                    .showCloseButton()
                    .build();
            if (getContext() != null) {
                simplePopupHelper.showUXDialog(getContext(), dialogManager, true);
            }
        }
    }

    /**
     * Sets the fine print from the product's trial flag, whole price and month period. The CTA's
     * loading state is only finished with the title for products without a trial.
     */
    @UiThread
    public void proPopupCTATitleReady(BillingVM billingVM, String title, boolean shouldSkipCtaUpdate) {
        if (simplePopupHelper != null && simplePopupHelper.getPopUpCta() != null) {
            TextView buttonInfoLabelTextView = (TextView) simplePopupHelper.findViewById(R.id.nextButtonInfoLabelText);
            String price = billingVM.getFormattedWholePrice();
            if (!billingVM.getProductInfoDTO().hasTrialPeriod()) {
                simplePopupHelper.getPopUpCta().finishButtonLoading(title);
            }
            if (buttonInfoLabelTextView != null) {
                buttonInfoLabelTextView.setText(FinePrintHelper.getFinePrintText(getContext(), billingVM.getProductInfoDTO().hasTrialPeriod(), price, billingVM.getProductInfoDTO().getMonthPeriod()));
            }
            setDiscountLabel();
        }
    }

    /**
     * The fallback text replaces the CTA loading state only when shouldSkipCTAUpdate is true. The
     * discount label is refreshed either way.
     */
    @UiThread
    public void proPopupCTATitleFailedToLoad(String fallbackText, boolean shouldSkipCTAUpdate) {
        if (simplePopupHelper != null && simplePopupHelper.getPopUpCta() != null) {
            if (shouldSkipCTAUpdate) {
                simplePopupHelper.getPopUpCta().finishButtonLoading(fallbackText);
            }
            setDiscountLabel();
        }
    }

    /**
     * Refreshes the user, then shows the grace-period popup and the pro banner event. On failure,
     * retry runs this method again.
     */
    public void handleStartGracePeriodPopup() {
        DeferredManager compositeSubscription = new org.jdeferred.impl.DefaultDeferredManager();
        Promise observable = salesFlowManager.refreshUser();
        compositeSubscription.when(observable);
        observable.done((DoneCallback<ProfileDTO>) userDTO -> {
            if (isAdded()) {
                showGracePeriodStartPopup();
                ServiceBus.triggerEvent(new ShowProBannerEvent());

            }
        }).fail((FailCallback<RetrofitError>) e -> {
            String message = e != null && e.getCause() != null ? e.getCause().toString() : "";

            getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new BaseActivity.RetryCallback() {
                @Override
                public void retry() {
                    handleStartGracePeriodPopup();
                }
            }));
        });
    }

    /**
     * After a successful refresh it broadcasts both the pro banner event and a pro-subscription
     * event with true, and loads prices for the re-subscription popup.
     */
    public void handleReSubscriptionPopup() {
        DeferredManager compositeSubscription = new org.jdeferred.impl.DefaultDeferredManager();
        Promise observable = salesFlowManager.refreshUser();
        compositeSubscription.when(observable);
        observable.done((DoneCallback<ProfileDTO>) userDTO -> {
            if (isAdded()) {
                setPriceAndMontPeriodForReSubscriptionPopup();
                ServiceBus.triggerEvent(new ShowProBannerEvent());
                ServiceBus.triggerEvent(new ProSubscriptionEvent(true));
            }
        }).fail((FailCallback<RetrofitError>) e -> {
            String message = e != null && e.getCause() != null ? e.getCause().toString() : "";
            getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new BaseActivity.RetryCallback() {
                @Override
                public void retry() {
                    handleReSubscriptionPopup();
                }
            }));
        });
    }

    /**
     * On success the popup gets the monthly price, whole price and best-deal month period.
     * Analytics failures are swallowed so the popup still appears.
     */
    private void setPriceAndMontPeriodForReSubscriptionPopup() {
        DeferredManager compositeSubscription = new org.jdeferred.impl.DefaultDeferredManager();
        Promise observable = baseSubscriptionComponent.getBestDealProductWithPrice();
        compositeSubscription.when(observable);
        observable.done((DoneCallback<BillingVM>) billingVM -> {
            try {
                AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.RE_SUBSCRIPTION.setCategory(salesFlowManager.getBestDealAnalitycId()).setLabel(salesFlowManager.getBestDealAnalitycId()));
            } catch (Exception e) {

            }
            showReSubscriptionPopup(billingVM.getFormattedMonthlyPrice(),
                    billingVM.getFormattedWholePrice(),
                    String.valueOf(salesFlowManager.getBestDealProduct().getMonthPeriod()));
        }).fail((FailCallback<String>) x -> showReSubscriptionPopup(null, null, String.valueOf(salesFlowManager.getBestDealProduct() != null ? salesFlowManager.getBestDealProduct().getMonthPeriod() : "")));
    }

    /**
     * Makes the status-based visibility current and scrolls back to the top before the shop is
     * shown from a popup.
     */
    public void prepareScreen() {
        if (isAdded() && mainTitle != null) {
            if (shopScreenInvoker != null) {
                shopScreenInvoker.setScreenComponentsVisibilityAccordingStatus();
            }
            scrollView.fullScroll(View.FOCUS_UP);
        }
    }

    /**
     * Button shimmering and carousel auto-swipe always start and stop together;
     * stopButtonsShimming is the mirror.
     */
    protected void startButtonsShimming() {
        if (buttons != null) {
            for (ShopButton button : buttons) {
                button.startShimming();
            }
        }
        if (proViewPager != null) {
            proViewPager.startAutoSwipe();
        }
    }

    protected void stopButtonsShimming() {
        if (buttons != null) {
            for (ShopButton button : buttons) {
                button.stopShimming();
            }
        }
        if (proViewPager != null) {
            proViewPager.stopAutoSwipe();
        }
    }

    public void showProPopup(final XActivity activity, ProPopUpFactory.Type type) {
        showProPopup(activity, type, null);
    }

    /**
     * A lesson-time limit replaces the requested type with TIMER_PRO for both analytics and the
     * dialog, while purchase tracking still uses the requested type. The dialog opens with a
     * loading CTA and fine print that setBestDealProductForCtaCall fills in later.
     */
    public void showProPopup(final XActivity activity, ProPopUpFactory.Type type, String customCtaText) {
        if (getContext() != null) {
            UXDialogManager manager;
            boolean hasTimerRestriction = hasTimeInLessonsLimit();
            try {
                // Analytics failures, including a null user, state or promotion along the chain,
                // are swallowed so the popup still opens.
                AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.PRO_POPUP.setAction(hasTimeInLessonsLimit() ? ProPopUpFactory.Type.TIMER_PRO.name() : type.name()).setCategory(hasTimeInLessonsLimit() ? ProPopUpFactory.Type.TIMER_PRO.name() : type.name()).setLabel(app.getSignedInUser().getState().getPromotion().getAnalyticsLabel()));
            } catch (Exception e) {

            }
            manager = ProPopUpFactory.createDialogVM(hasTimerRestriction ? ProPopUpFactory.Type.TIMER_PRO : type, getContext(), ctaTitleHelper.getCtaTitle(getContext(), customCtaText != null), FinePrintHelper.getFinePrintLoadingText(getContext(), salesFlowManager, customCtaText != null), customCtaText, list -> {
                // The main CTA prepares the screen, queues a best-deal purchase and opens the
                // shop. The secondary action only opens the shop.
                if (activity != null) {
                    prepareScreen();
                    provideStartBestDealPurchaseCommand();
                    activity.showShop();
                }
                simplePopupHelper.closeDialogs();
            }, () -> {
                if (activity != null) {
                    prepareScreen();
                    activity.showShop();
                }
                simplePopupHelper.closeDialogs();
            });
            if (manager != null && getContext() != null) {
                simplePopupHelper.showUXDialog(getContext(), manager, true);
                baseSubscriptionComponent.setPurchaseType(SubscriptionTrackingHelper.getPurchaseTypeByProPopupType(type));
                baseSubscriptionComponent.triggerProPopupSalesFlow(UserActionType.USER_ACTION_OPEN_PRO_FUNCTION_POPUP, null);
            }

            setBestDealProductForCtaCall();
            // With a time limit, the remaining-time countdown is started in the popup.
            if (hasTimerRestriction) {
                startLookingForRestartTime();
            }
        }
    }

    /**
     * Shown only while the fragment is added, the product is not lifetime and the activity is
     * started. The trial flag from the cancelled purchase picks the texts, and the CTA starts
     * loading until setBestDealProductForCtaCall finishes.
     */
    public void showPurchaseCancelledPopup() {
        if (isAdded() && getContext() != null && !salesFlowManager.isLifetimeProduct() && getXActivity() != null && getXActivity().isStarted()) {
            UxDialogProVM itemVM = new UxDialogProVM(DialogItemVM.DialogItemType.ITEM_PRO, R.drawable.crown_with_pro_hint,
                    cancelledPurchaseHasTrial ? getResources().getString(R.string.try_pro_popup_title) : getResources().getString(R.string.pro_popup_and_banner_title_no_product_without_trial_pro_popup),
                    cancelledPurchaseHasTrial ? StringUtils.parseEmoji(getResources().getString(R.string.try_pro_popup_message)).toString() : resourceManager.getPurchaseCancelPopupAfterTrialText(getContext()));
            UXDialogManager purchaseCancelledDialog = new UXDialogManager.Builder()
                    .addDialogItem(itemVM)
                    .setNextButtonText(ctaTitleHelper.getCtaTitle(getContext()))
                    .setCancelButtonText(getResources().getString(R.string.pro_popup_skip))
                    .setCustomBgRes(R.drawable.pro_popup_bg)
                    .setCustomFontColor(R.color.white)
                    .setNextButtonBottomMargin(Math.round(getResources().getDimension(R.dimen.pro_popup_next_button_bottom_margin)))
                    .setNextButtonListener(list -> {
                        // The main button closes the dialog, then fetches the highlighted product
                        // and, if one exists while the fragment is still added, closes related
                        // popups and starts its purchase.
                        simplePopupHelper.closeDialogs();
                        DeferredManager compositeSubscription = new org.jdeferred.impl.DefaultDeferredManager();
                        Promise observable = baseSubscriptionComponent.getHighlightedProductOnShop();
                        compositeSubscription.when(observable);
                        observable.done((DoneCallback<BillingVM>) billingVM -> {
                            if (isAdded() && billingVM != null) {
                                ServiceBus.triggerEvent(new ClosePurchaseCancelPopup());
                                baseSubscriptionComponent.startPurchaseFlow(billingVM);
                            }
                        });
                    })
                    .setCancelCallback(() -> {
                        if (isAdded()) {
                            ServiceBus.triggerEvent(new ClosePurchaseCancelPopup());
                        }
                    })
                    .setBottomMargin(Math.round(getResources().getDimension(R.dimen.pro_popup_bottom_margin)))
                    .setTitleTopPadding(0)
                    .setNextButtonBgRes(R.drawable.pro_button_selector)
                    .setNextButtonTextColorRes(R.color.pro_popup_cta_text_color)
                    .setNextButtonInfoLabelText(FinePrintHelper.getFinePrintLoadingText(getContext(), salesFlowManager))
                    .setNextButtonInfoLabelContainerVisibility(true)
                    .build();

            if (getContext() != null) {
                simplePopupHelper.showUXDialog(getContext(), purchaseCancelledDialog, true);
            }

            try {
                AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.PURCHASE_CANCELLATION_POPUP);
            } catch (Exception e) {
                e.printStackTrace();
            }

            setBestDealProductForCtaCall();
        }
    }

    public void refreshSubscriptionCancelState() {
        if (isAdded() && alreadyProUserView != null) {
            alreadyProUserView.bind();
        }
    }

    public void setPurchaseType(SubscriptionTrackingHelper.PurchaseType purchaseType) {
        if (baseSubscriptionComponent != null) {
            baseSubscriptionComponent.setPurchaseType(purchaseType);
        }
    }

    /**
     * Default for non-island screens; it controls carousel setup, the timer mode, the connected
     * event and refresh preparation.
     */
    protected boolean onIsland() {
        return false;
    }

    /**
     * Default for non-dismissible screens; it controls the close button and dialog-triggered
     * dismissal.
     */
    protected boolean canDismiss() {
        return false;
    }

    /**
     * Asks ctaTitleHelper for the best-deal CTA title and routes the result to the open popup.
     */
    public void setBestDealProductForCtaCall() {
        ctaTitleHelper.provideBestDealProductForCTA(getContext(), baseSubscriptionComponent, new CtaTitleCallback() {
            @Override
            public void ctaTitleReady(BillingVM billingVM, String title, boolean shouldSkipCTAUpdate) {
                proPopupCTATitleReady(billingVM, title, shouldSkipCTAUpdate);
            }

            @Override
            public void onFail(String fallbackTitle, boolean shouldSkipCTAUpdate) {
                proPopupCTATitleFailedToLoad(fallbackTitle, shouldSkipCTAUpdate);
            }


        });
    }

    /**
     * The label shows the best deal's discount with a 500 ms fade-in. It is hidden when there is
     * no best deal or the product is lifetime.
     */
    public void setDiscountLabel() {
        if (simplePopupHelper != null && simplePopupHelper.getDiscountLabel() != null && isAdded()) {
            if (baseSubscriptionComponent.hasBestDealProduct() && !salesFlowManager.isLifetimeProduct()) {
                simplePopupHelper.getDiscountLabel().bind(getResources().getString(R.string.short_discount_label, salesFlowManager.getBestDealProduct().getDiscountPercentage()));
                AnimationHelper.alphaFadeInAnimation(simplePopupHelper.getDiscountLabel(), 500);
            } else {
                simplePopupHelper.getDiscountLabel().setVisibility(View.GONE);
            }
        }
    }

    public void clearPurchaseCancelPopup() {
        if (isAdded()) {
            simplePopupHelper.closeDialogs();
        }
    }

    /**
     * Sets up the carousel first, then slides the view up from a full screen height while fading
     * it in. handleOnScreenState(true) runs at the end, or right away when animations are off.
     */
    @UiThread
    public void showShopScreen(final View shopView) {
        if (isAdded() && getContext() != null) {
            initProViewPager();
            if (UiUtils.isAnimationEnabled(getContext())) {
                ObjectAnimator flyUp = ObjectAnimator.ofFloat(shopView, View.TRANSLATION_Y, UiUtils.getHeight(getContext()), 0);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(shopView, View.ALPHA, 0.0f, 1f);
                AnimatorSet fadeAnimation = new AnimatorSet();
                fadeAnimation.play(flyUp).with(fadeIn);
                fadeAnimation.setDuration(SHOP_ANIM_DURATION);
                fadeAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        if (isAdded() && getContext() != null) {
                            shopView.setVisibility(View.VISIBLE);
                            shopView.setTranslationY(UiUtils.getHeight(getContext()));
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (isAdded() && getContext() != null) {
                            handleOnScreenState(true);
                        }
                    }
                });
                fadeAnimation.start();
            } else {
                shopView.setTranslationY(0);
                shopView.setAlpha(1.0f);
                shopView.setVisibility(View.VISIBLE);
                handleOnScreenState(true);
            }
        }
    }

    /**
     * The pending best-deal purchase is dropped first so it cannot fire during or after the hide.
     * In the animated path, the state change and callback happen only if the fragment is still
     * added when the animation ends.
     */
    public void hideShopScreen(final View shopView, final SimpleSuccessCallback callback) {
        if (isAdded() && getContext() != null) {
            startBestDealProductPurchaseCommand = null;
            if (UiUtils.isAnimationEnabled(getContext())) {
                ObjectAnimator flyDown = ObjectAnimator.ofFloat(shopView, View.TRANSLATION_Y, 0, UiUtils.getHeight(getContext()));
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(shopView, View.ALPHA, 1f, 0.0f);
                AnimatorSet fadeAnimation = new AnimatorSet();
                fadeAnimation.play(flyDown).with(fadeOut);
                fadeAnimation.setDuration(SHOP_ANIM_DURATION);
                fadeAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (isAdded() && getContext() != null) {

                            shopView.setVisibility(View.GONE);
                            handleOnScreenState(false);

                            if (callback != null) {
                                callback.success();
                            }
                        }
                    }
                });
                fadeAnimation.start();
            } else {
                shopView.setVisibility(View.GONE);
                handleOnScreenState(false);

                if (callback != null) {
                    callback.success();
                }
            }
        }
    }

    /**
     * Disabling shows the click trap and blocks back presses. Enabling also hides the loading
     * indicator.
     */
    public void setScreenEnabledOrDisabled(boolean enabled) {
        if (clickTrap != null && getXActivity() != null) {
            clickTrap.setVisibility(enabled ? View.GONE : View.VISIBLE);
            getXActivity().setBackPressEnabled(enabled);
            if (enabled) {
                hideXLoading();
            }
        }
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public SubscriptionComponent getBaseSubscriptionComponent() {
        return baseSubscriptionComponent;
    }

    /**
     * The visible area is the screen minus the bottom bar height and a laurel threshold, so the
     * view counts as seen only above that band. One Rect is reused for every scroll event.
     */
    private void setSocialRefVisibilityCheck() {
        if (isAdded() && scrollView != null && getContext() != null) {
            Rect screen = new Rect(0, 0,
                    UiUtils.getWidth(getContext()),
                    UiUtils.getHeight(getContext())
                            - Math.round(getResources().getDimension(R.dimen.ux_bottom_bar_height))
                            - Math.round(getResources().getDimension(R.dimen.main_laurel_threshold)));
            final Rect laurel = new Rect();
            scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if (checkSocialRefOnScreen(laurel, screen) && !socialRefOnScreenAnalyticsSent) {
                    socialRefOnScreenAnalyticsSent = true;
                    sendSocialRefOnScreenAnalytics();
                }
            });
        }
    }

    /**
     * getGlobalVisibleRect fills target with the view's on-screen bounds, and intersect returns
     * whether they overlap the visible area.
     */
    private boolean checkSocialRefOnScreen(Rect target, Rect screen) {
        if (isAdded() && socialReferenceView != null) {
            socialReferenceView.getGlobalVisibleRect(target);
            return target.intersect(screen);
        }
        return false;
    }

    /**
     * The whole text becomes one underlined clickable span. LinkMovementMethod is needed for the
     * span to receive clicks. Null text leaves the view unchanged.
     */
    private void setClickableText(String text, ClickableStringCallback clickListener, TextView textView) {
        if (text != null) {
            final ClickableStringCallback listener = clickListener;
            SpannableString spannableString = new SpannableString(text);
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    if (listener != null) {
                        listener.execute();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                }
            };
            spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableString);
        }
    }

    /**
     * When the user still has lesson time, the popup shows the fallback text and no countdown is
     * registered. Otherwise a callback registered under the "pro_popup" key shows the time until
     * the session restarts.
     */
    private void startLookingForRestartTime() {
        if (isAdded()) {
            if (lessonTimer == null) {
                lessonTimer = LessonTimer_.getInstance_(getContext());
            }
            if (lessonTimer.hasTimeToSolveLessons()) {
                TextView remainingTimeTextView = simplePopupHelper.getRemainingTimeTextView();
                if (remainingTimeTextView != null) {
                    remainingTimeTextView.setText(getResources().getString(R.string.pro_popup_time_fallback));
                }
                return;
            }
            LessonTimer.LessonTimerCallback timerCallback = new LessonTimer.LessonTimerCallback() {
                @Override
                public void provideInitialAvailableTime(String time) {
                    if (isAdded()) {
                        if (simplePopupHelper != null) {
                            TextView remainingTimeTextView = simplePopupHelper.getRemainingTimeTextView();
                            if (remainingTimeTextView != null) {
                                remainingTimeTextView.setText(getResources().getString(R.string.pro_popup_time_fallback));
                            }
                        }
                    }
                }

                @Override
                public void onAvailableTimeTick(String formattedTime) {

                }

                @Override
                public void onSessionRestarted() {
                    if (isAdded()) {
                        if (simplePopupHelper != null) {
                            TextView remainingTimeTextView = simplePopupHelper.getRemainingTimeTextView();
                            if (remainingTimeTextView != null) {
                                remainingTimeTextView.setText(getResources().getString(R.string.pro_popup_time_fallback));
                            }
                        }
                    }
                }

                @Override
                public void onRemainingTimeUntilSessionRestartTick(String formattedTime) {
                    if (isAdded()) {
                        if (simplePopupHelper != null) {
                            TextView remainingTimeTextView = simplePopupHelper.getRemainingTimeTextView();
                            if (remainingTimeTextView != null) {
                                remainingTimeTextView.setText(getResources().getString(R.string.pro_popup_time_until_unblock, formattedTime));
                            }
                        }
                    }
                }
            };

            lessonTimer.addLessonTimerCallback(timerCallback, "pro_popup");
        }
    }

    public boolean isEnablePurchaseFromMoreAboutPro() {
        return enablePurchaseFromMoreAboutPro;
    }

    public void setEnablePurchaseFromMoreAboutPro(boolean enablePurchaseFromMoreAboutPro) {
        this.enablePurchaseFromMoreAboutPro = enablePurchaseFromMoreAboutPro;
    }

    public void setShopProvider(ShopProvider shopProvider, ShopProvider.ProvideFor provideFor) {
        this.shopProvider = shopProvider;
        this.provideFor = provideFor;
    }

    /**
     * Does nothing for lifetime products. Otherwise the command runs now when on screen, or is
     * stored until handleOnScreenState(true).
     */
    public void provideStartBestDealPurchaseCommand() {
        if (!salesFlowManager.isLifetimeProduct()) {
            startBestDealProductPurchaseCommand = new StartBestDealProductPurchaseCommand(baseSubscriptionComponent);
            if (onScreen) {
                executeBestDealProductPurchaseCommand();
            }
        }
    }

    /**
     * Lesson-time limit of the signed-in user. It is false when no user is signed in.
     */
    private boolean hasTimer() {
        return app.getSignedInUser() != null && app.getSignedInUser().hasTimeInLessonsLimit();
    }

    /**
     * The field is read when the delay expires, so a hide or dispose in between cancels the
     * purchase. Clearing it after execute makes it run once. A no-argument Handler posts to the
     * calling thread's looper.
     */
    private void executeBestDealProductPurchaseCommand() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (startBestDealProductPurchaseCommand != null) {
                    startBestDealProductPurchaseCommand.execute();
                    startBestDealProductPurchaseCommand = null;
                }
            }
        }, PURCHASE_DELAY);
    }

    /**
     * Stops auto-swipe before disposing the carousel.
     */
    private void removeProViewPager() {
        if (isAdded() && proViewPager != null) {
            proViewPager.stopAutoSwipe();
            proViewPager.dispose();
        }
    }

    private void removeProductsView() {
        if (isAdded() && productsView != null) {
            productsView.clear();
        }
    }

    /**
     * Disposes and hides the view itself.
     */
    private void removeSocialReferenceView() {
        if (socialReferenceView != null) {
            socialReferenceView.dispose();
            socialReferenceView.setVisibility(View.GONE);
        }
    }

    private void removeSupportUsView() {
        if (supportUsView != null) {
            supportUsView.setVisibility(View.GONE);
        }
    }

    private void removeCompareTableView() {
        if (compareTableView != null) {
            compareTableView.setVisibility(View.GONE);
        }
    }

    private void removeCommonQuestions() {
        if (commonQuestionOne != null) {
            commonQuestionOne.setVisibility(View.GONE);
        }
        if (commonQuestionTwo != null) {
            commonQuestionTwo.setVisibility(View.GONE);
        }
        if (commonQuestionThree != null) {
            commonQuestionThree.setVisibility(View.GONE);
        }
        if (commonQuestionFour != null) {
            commonQuestionFour.setVisibility(View.GONE);
        }
        if (commonQuestionFive != null) {
            commonQuestionFive.setVisibility(View.GONE);
        }
        if (commonQuestionsTitle != null) {
            commonQuestionsTitle.setVisibility(View.GONE);
        }
    }

    /**
     * A tracking failure is only printed, so scrolling continues.
     */
    private void sendSocialRefOnScreenAnalytics(){
        try {
            AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.SOCIAL_REF_ON_SCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
