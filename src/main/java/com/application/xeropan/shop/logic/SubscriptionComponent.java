/*
 * Sells and verifies in-app subscriptions through Google Play Billing on behalf of a shop screen.
 * initComponent stores the activity and adapter and then opens a BillingManager; once billing
 * setup finishes, purchases already held on the device are re-verified silently. Products come
 * from the web server, are priced through Play SKU queries, are cached as BillingVM objects, and
 * are bought through startPurchaseFlow. Each purchase is verified with the server, then
 * acknowledged, and a success or failure popup is shown. Asynchronous steps use jdeferred Deferred
 * objects guarded by isPending checks so each settles at most once, and clear() drops the billing
 * connection, caches and UI references.
 */
package com.application.xeropan.shop.logic;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.classroom.view.OutlinedInput;
import com.application.xeropan.classroom.view.OutlinedInput_;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.ShowProBannerEvent;
import com.application.xeropan.interfaces.DialogCallback;
import com.application.xeropan.models.dto.PaymentTokenDTO;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.models.dto.ProductListDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.SubscriptionPurchaseDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.dto.VerifySubscriptionRequestDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.models.request.EmailRequest;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.shop.helper.BillingVMWrapper;
import com.application.xeropan.shop.helper.SubscriptionTrackingHelper;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.SizeDimension;
import com.application.xeropan.utils.StringUtils;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;
import com.kochava.base.Tracker;

import app.async.DelayedPoster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DeferredManager;
import org.jdeferred.FailCallback;
import org.jdeferred.impl.DeferredObject;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * AndroidAnnotations Default scope gives every injection point its own instance, so caches and the
 * billing connection are per owner; only hasPlayUserConsumedTrialAlready is static and shared.
 */
@EBean(scope = EBean.Scope.Default)
public class SubscriptionComponent {
    /**
     * Delay in milliseconds before the Play-service error popup's button is checked for being
     * stuck in loading: 3000 ms is 3 seconds.
     */
    private static final int CHECK_ERROR_POPUP_BUTTON_TIME = 3000;
    @App
    protected XeropanApplication app;

    @Bean
    protected SalesFlowManager salesFlowManager;

    @Bean
    protected WebServerService webServerService;

    /**
     * Priced products from the last successful fetch, replaced wholesale in
     * getProductsPriceWithDiscountedProductId; getProductsWithPrice reuses it until it is null or
     * empty.
     */
    protected List<BillingVM> cachedProducts;
    /**
     * Independent copy made by createFallbackProducts, resolved instead of a fresh list when the
     * server returns a valid but empty product list.
     */
    protected List<BillingVM> fallbackProducts;
    /**
     * Formatted Play price of the discounted SKU; while it is null every pricing run adds that SKU
     * to the subscription query so the price can be picked up.
     */
    protected String discountedProductPrice;
    /**
     * Schedules the delayed stuck-button check for the Play-service error popup.
     */
    protected DelayedPoster weakHandler = new DelayedPoster();
    private SubscriptionManagerAdapter shopManagerAdapter;
    /**
     * Sent with each verification request; SPECIAL_OFFER is reported to the server as SHOP but
     * still triggers the SPECIAL_OFFER analytics event.
     */
    private SubscriptionTrackingHelper.PurchaseType purchaseType = SubscriptionTrackingHelper.PurchaseType.SHOP;
    private static final String TAG = "SubscriptionComponent";
    private BillingManager billingManager;
    /**
     * Static, so it is shared by every instance and survives clear(); set after billing setup from
     * the purchase history query.
     */
    private static boolean hasPlayUserConsumedTrialAlready;
    XActivity activity;
    private SimplePopupHelper simplePopupHelper;
    /**
     * Set from outside through setPendingError; handlePlayServiceError and clear() reset it to
     * false.
     */
    private boolean hasPendingError;

    /**
     * Takes the order id of the first cached subscription purchase, or null when there is no
     * billing manager, no result or an empty purchase list.
     */
    private String getActiveSubscriptionOrderId() {
        if (billingManager != null) {
            final Purchase.PurchasesResult postPurchasePurchases = billingManager.queryCachedSubsPurchase();
            if (postPurchasePurchases != null &&
                    postPurchasePurchases.getPurchasesList() != null && !postPurchasePurchases.getPurchasesList().isEmpty()) {
                return postPurchasePurchases.getPurchasesList().get(0).getOrderId();
            }
        }
        return null;
    }

    /**
     * Same lookup for in-app purchases; it calls billingManager without a null check, so it
     * expects the manager to exist.
     */
    private String getActiveInAppProductSubscriptionOrderId() {
        final Purchase.PurchasesResult postPurchasePurchases = billingManager.queryInappSubscriptions();
        if (postPurchasePurchases != null &&
                postPurchasePurchases.getPurchasesList() != null && !postPurchasePurchases.getPurchasesList().isEmpty()) {
            return postPurchasePurchases.getPurchasesList().get(0).getOrderId();
        }
        return null;
    }


    public static boolean isHasPlayUserConsumedTrialAlready() {
        return hasPlayUserConsumedTrialAlready;
    }

    /**
     * Any entry in the Play purchase history counts as a consumed trial: one past purchase gives
     * true, a null or empty list gives false. If billingManager is null the query is skipped and
     * the flag keeps its old value.
     */
    private void checkIfPlayUserHasConsumedTrialAlready() {
        getPurchaseListAsync((billingResult, list) -> {
            hasPlayUserConsumedTrialAlready = list != null && !list.isEmpty();
        });
    }


    /**
     * The fields must be set before startContact, because it builds the BillingManager only when
     * activity is non-null and its listener calls back into shopManagerAdapter. Each call creates
     * a fresh SimplePopupHelper, so popups from an earlier init are no longer tracked here.
     */
    public void initComponent(SubscriptionManagerAdapter shopManagerAdapter, SubscriptionTrackingHelper.PurchaseType purchaseType, XActivity activity) {
        this.shopManagerAdapter = shopManagerAdapter;
        this.purchaseType = purchaseType;
        this.activity = activity;
        simplePopupHelper = new SimplePopupHelper();
        startContact();
    }


    /**
     * Runs on a background thread. A valid user from the server replaces the app user, calls
     * callback.onSuccess and posts ShowProBannerEvent. A null or invalid user calls neither
     * callback method. A request failure calls onFail and shows an error dialog whose retry runs
     * the whole method again with the same type and callback.
     */
    @Background
    public void triggerProPopupSalesFlow(UserActionType type, TriggerProPopupSalesFlowCallback callback) {
        DeferredManager composite = new org.jdeferred.impl.DefaultDeferredManager();
        org.jdeferred.Promise refreshDeferred = salesFlowManager.sendUserAction(type);
        composite.when(refreshDeferred);
        refreshDeferred
                .done((org.jdeferred.DoneCallback<UserDTO>) userDTO -> {
                    if (userDTO!=null && userDTO.isValid() ) {
                        app.setUser(userDTO);
                        if (callback!=null)
                            callback.onSuccess();
                        ServiceBus.triggerEvent(new ShowProBannerEvent());
                    }
                })
                .fail((FailCallback<RetrofitError>) error -> {
                    if (callback!=null)
                        callback.onFail();
                    // The dialog text falls back to an empty string when the error or its cause is
                    // missing.
                    String errorMessage = "";
                    if (error != null && error.getCause() != null) {
                        errorMessage = error.getCause().toString();
                    }
                    activity.handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            triggerProPopupSalesFlow(type, callback);
                        }
                    }));
                });
    }


    /**
     * Requires both the manager's flag and a usable id: a best deal whose id is null or "" counts
     * as absent, which sends getSpecialProduct to the highlighted shop product.
     */
    public boolean hasBestDealProduct() {
        return salesFlowManager.hasBestDealProduct() && salesFlowManager.getBestDealProductId() != null && !salesFlowManager.getBestDealProductId().isEmpty();
    }

    public void setPurchaseType(SubscriptionTrackingHelper.PurchaseType purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getDiscountedProductPrice() {
        return discountedProductPrice;
    }

    public boolean hasPendingError() {
        return hasPendingError;
    }

    public void setPendingError(boolean hasPendingError) {
        this.hasPendingError = hasPendingError;
    }

    /**
     * Loads the three default texts from resources and delegates, so the popup gets the same
     * stuck-button handling as custom Play-service errors.
     */
    public void handlePlayServiceError() {
        if(activity==null)
            return;
        String title = activity.getResourcesForString().getString(R.string.play_service_error_popup_title);
        String message = activity.getResourcesForString().getString(R.string.play_service_error_popup_message);
        String buttonName = activity.getResourcesForString().getString(R.string.play_service_error_popup_ok);
        handlePlayServiceError(buttonName, title, message);
    }

    /**
     * Builds an email form popup around an OutlinedInput. The CTA starts disabled and only the
     * input's text watcher enables it, so an invalid address cannot be submitted. The helper is
     * also handed to salesFlowManager alongside its other popup helpers.
     */
    public void showEmailInputPopup(final boolean shouldShowTrialMessage) {
        if (activity == null) {
            return;
        }
        final OutlinedInput outlinedInput = getEmailInput();
        // Margins use 20sdp, rounded to whole pixels, for three values and 0 for the second.
        SizeDimension sizeDimension = new SizeDimension(Math.round(activity.getResources().getDimension(R.dimen._20sdp)), 0, Math.round(activity.getResources().getDimension(R.dimen._20sdp)), Math.round(activity.getResources().getDimension(R.dimen._20sdp)));
        UXDialogManager uxDialogManager = new UXDialogManager.Builder()
                .setTitle(StringUtils.parseEmoji(activity.getResourcesForString()
                        .getString(R.string.email_input_popup_title)).toString())
                .setMessage(StringUtils.parseEmoji(getDescriptionForEmailRequestPopup(shouldShowTrialMessage)).toString())
                .setRequestKeyboardForEditText(true)
                .setNextButtonText(activity.getResourcesForString().getString(R.string.email_input_popup_cta))
                .setMiddleCustomViewMargins(sizeDimension)
                .setNextButtonListener(view -> {
                    // Clears any stale format error before the update request is sent with the
                    // current text.
                    outlinedInput.clearError();
                    updateEmail(outlinedInput.getText());
                })
                .setMiddleCustomView(outlinedInput)
                .setShowKeyboardOnEditTextClick(true)
                .showCloseButton()
                .build();
        simplePopupHelper.showUXDialog(activity, uxDialogManager, false);
        salesFlowManager.addPopupHelper(simplePopupHelper);
        simplePopupHelper.getPopUpCta().disableButton(true);
    }

    /**
     * Background request. On success the returned profile's user replaces the app user and both
     * this component's and the sales flow's dialogs are closed. On failure an error dialog with a
     * retry for the same email is shown, and the CTA button is reset so the popup can be submitted
     * again.
     */
    @Background
    protected void updateEmail(String email) {
        webServerService.updateEmailForSubscription(new EmailRequest(email), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                app.setUser(profileDTO.getUser());
                closeDialog(true);
                salesFlowManager.closeDialogs();
            }

            @Override
            public void failure(RetrofitError error) {
                String errorMessage = "";
                if (error != null && error.getCause() != null) {
                    errorMessage = error.getCause().toString();
                }
                activity.handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        updateEmail(email);
                    }
                }));
                simplePopupHelper.getPopUpCta().resetButton();
            }
        });
    }


    /**
     * Creates the input with the email hint and email input type. On every edit, text accepted by
     * StringUtils.isEmail enables the popup CTA and clears the error; anything else, including
     * empty text, shows the wrong-format message and disables the CTA. The watcher reads
     * simplePopupHelper at call time, so it acts on whichever popup that helper currently shows.
     */
    private OutlinedInput getEmailInput() {
        final OutlinedInput outlinedInput = OutlinedInput_.build(activity);
        outlinedInput.bind(activity.getString(R.string.email_input_hint));
        outlinedInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        outlinedInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmail(s.toString())) {
                    simplePopupHelper.getPopUpCta().enableButton();
                    outlinedInput.clearError();
                } else {
                    if (outlinedInput.getContext() != null)
                        outlinedInput.setError(outlinedInput.getContext().getString(R.string.email_input_error_wrong_email_format));
                    simplePopupHelper.getPopUpCta().disableButton(true);
                }
            }
        });
        return outlinedInput;
    }

    /**
     * Picks the trial or the no-trial description text for the email popup.
     */
    private String getDescriptionForEmailRequestPopup(boolean shouldShowTrialMessage) {
        if (shouldShowTrialMessage) {
            return activity.getResourcesForString().getString(R.string.email_input_popup_description_trial);
        } else {
            return activity.getResourcesForString().getString(R.string.email_input_popup_description_no_trial);
        }
    }

    /**
     * Only a null email triggers the email popup; an empty string counts as present.
     */
    private boolean hasToShowEmailInputPopup() {
        return app.getSignedInUser().getEmail() == null;
    }

    /**
     * Shows the payment-success popup, then refreshes the user in the background. The OK button
     * and the cancel path both close the sales-flow dialogs, tell the adapter, and open the email
     * popup when the user has no email. Only OK also goes through closeDialog(true), which reports
     * the outcome to the adapter through onCloseDialog.
     */
    private void showSuccessfulPaymentPopup(final boolean hasTrial) {
        if (activity == null) {
            return;
        }

        try {
            // Any missing link in the user, state, payment or product-info chain throws; the catch
            // keeps tracking failures from stopping the popup.
            AnalyticsManager_.getInstance_(activity).trackEvent(AnalyticsManager.CTAEvent.SUCCESSFUL_PRO_PURCHASE.setLabel(app.getSignedInUser().getState().getPayment().getProductInfo().getAnalyticKey()));
        } catch (Exception e) {
            //nop
        }

        UXDialogManager uxDialogManager = new UXDialogManager.Builder()
                .setTitle(StringUtils.parseEmoji(activity.getResourcesForString()
                        .getString(R.string.shop_successful_payment_popup_title)).toString())
                .setMessage(getMessageForSuccessfulPaymentPopup(hasTrial))
                .setNextButtonText(activity.getResourcesForString().getString(R.string.successful_payment_popup_ok))
                .setNextButtonListener(view -> {
                    closeDialog(true);
                    salesFlowManager.closeDialogs();
                    if (shopManagerAdapter != null) {
                        shopManagerAdapter.onSuccessfulPaymentDialogOkClicked();
                    }
                    if (hasToShowEmailInputPopup()) {
                        showEmailInputPopup(hasTrial);
                    }
                })
                .setCancelCallback(() -> {
                    salesFlowManager.closeDialogs();
                    if (shopManagerAdapter != null) {
                        shopManagerAdapter.onSuccessfulPaymentDialogCancelClicked();
                    }
                    if (hasToShowEmailInputPopup()) {
                        showEmailInputPopup(hasTrial);
                    }
                })
                .showCloseButton()
                .build();
        simplePopupHelper.showUXDialog(activity, uxDialogManager, false);
        salesFlowManager.addPopupHelper(simplePopupHelper);
        // The adapter hears userRefreshedAfterSuccessfulPayment only if the refresh succeeds while
        // the activity is still attached; a failed refresh is not handled here.
        DeferredManager composite = new org.jdeferred.impl.DefaultDeferredManager();
        org.jdeferred.Promise refreshDeferred = salesFlowManager.refreshUser();
        refreshDeferred
                .done((org.jdeferred.DoneCallback<ProfileDTO>) profileDTO -> {
                    if (activity != null) {
                        if (shopManagerAdapter != null) {
                            shopManagerAdapter.userRefreshedAfterSuccessfulPayment();
                        }
                    }
                });

        composite.when(refreshDeferred);
    }


    // if the popup button is still loading after the timeout, it is reset to close the dialog
    private void cancelPlayServiceErrorPopupIfIsGetStuck(String buttonName) {
        // Scheduled before the dialog is shown. If clear() has nulled simplePopupHelper by the
        // time it fires, the check does nothing; otherwise a button still loading gets its label
        // back and a handler that only closes the dialogs.
        if (weakHandler != null) {
            weakHandler.postDelayed(() -> {
                if (simplePopupHelper != null && simplePopupHelper.getPopUpCta() != null &&
                        simplePopupHelper.getPopUpCta().isInLoadingState()) {
                    simplePopupHelper.getPopUpCta().finishButtonLoading(buttonName);
                    simplePopupHelper.getPopUpCta().bind(view ->
                    {
                        if (simplePopupHelper != null) {
                            simplePopupHelper.closeDialogs();
                        }
                    });
                }
            }, CHECK_ERROR_POPUP_BUTTON_TIME);
        }
    }


    /**
     * Both texts take the signed-in user's invitation code as their format argument; hasTrial only
     * picks the trial or the non-trial wording.
     */
    private String getMessageForSuccessfulPaymentPopup(boolean hasTrial) {
        return hasTrial ?
                activity.getResourcesForString()
                        .getString(R.string.shop_successful_payment_message, app.getSignedInUser().getInvitationCode())
                : activity.getResourcesForString()
                .getString(R.string.shop_successful_payment_message_time_traveller, app.getSignedInUser().getInvitationCode());
    }

    /**
     * Shows the payment-failure popup with the current payment end date, or "-" when that is null.
     * OK calls closeDialog(false), closes the sales-flow dialogs and notifies the adapter; cancel
     * only closes the sales-flow dialogs.
     */
    public void showUnsuccessfulPaymentPopup() {
        if (activity == null) {
            return;
        }
        String formattedEndDate = app.getSignedInUser().getState().getPayment().getEndDate();
        UXDialogManager uxDialogManager = new UXDialogManager.Builder()
                .setTitle(activity.getResourcesForString().getString(R.string.shop_unsuccessful_payment_popup_title))
                .setMessage(activity.getResourcesForString().getString(R.string.shop_unsuccessful_payment_popup_message,
                        formattedEndDate == null ? "-" : formattedEndDate))
                .setNextButtonText(activity.getResourcesForString().getString(R.string.unsuccessful_payment_popup_ok))
                .setNextButtonListener(view -> {
                    closeDialog(false);
                    salesFlowManager.closeDialogs();
                    if (shopManagerAdapter != null) {
                        shopManagerAdapter.onUnSuccessfulPaymentDialogClosed();
                    }
                })
                .setCancelCallback(() -> salesFlowManager.closeDialogs())
                .showCloseButton()
                .build();
        salesFlowManager.addPopupHelper(simplePopupHelper);
        simplePopupHelper.showUXDialog(activity, uxDialogManager, true);
    }


    /**
     * Either reference may already be null after clear(), so each step is skipped on its own.
     */
    private void closeDialog(boolean isSuccess) {
        if (simplePopupHelper != null) {
            simplePopupHelper.closeDialogs();
        }
        if (shopManagerAdapter != null) {
            shopManagerAdapter.onCloseDialog(isSuccess);
        }
    }

    /**
     * Background fetch of the server product list. A valid non-empty list goes on to Play pricing.
     * A valid empty list resolves fallbackProducts, and when no fallback exists the deferred stays
     * pending. An invalid response or a network failure shows an error dialog whose retry fetches
     * again into the same deferred, which stays pending until a retry succeeds.
     */
    @Background
    protected void getProductsAsync(Deferred<List<BillingVM>, String, Object> deferred) {
        webServerService.getProductList(new Callback<ProductListDTO>() {
            @Override
            public void success(ProductListDTO productListDTO, Response response) {
                if (productListDTO != null && productListDTO.isValid()) {
                    if (productListDTO.getProducts() == null || productListDTO.getProducts().size() == 0) {
                        if (fallbackProducts != null) {
                            deferred.resolve(fallbackProducts);
                        }
                    } else {
                        //get price from playstore for received products
                        getProductsPriceWithDiscountedProductId(productListDTO.getProducts(), deferred);
                    }
                } else if (activity != null) {
                    // Uses the server's error message when present, else an empty string; the
                    // retry is skipped if the activity was cleared in the meantime.
                    String errorMessage = "";
                    if (productListDTO != null && productListDTO.getErrorMessage() != null)
                        errorMessage = productListDTO.getErrorMessage();

                    activity.handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (activity != null)
                                getProductsAsync(deferred);
                        }
                    }));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (activity != null) {
                    String errorMessage = "";
                    if (error != null && error.getCause() != null) {
                        errorMessage = error.getCause().toString();
                    }
                    activity.handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            getProductsAsync(deferred);
                        }
                    }));
                }
            }
        });
    }

    /**
     * Runs on the UI thread. It splits the products into subscription and in-app SKUs and queries
     * both from Play together. The combined promise succeeds only if both queries succeed.
     * Example: products A and B (subscriptions) and L (in-app) with discounted id D and no known
     * discount price give a subscription query [D, A, B] and an in-app query [L].
     */
    @UiThread
    protected void getProductsPriceWithDiscountedProductId(List<ProductInfoDTO> productInfoDTOS, Deferred<List<BillingVM>, String, Object> deferred) {
        List<String> subscriptionSkus = new ArrayList<>();
        List<String> inAppSkus = new ArrayList<>();
        // The discounted id is taken from the first product only; getProductsAsync passes this
        // method only non-empty lists.
        String discountedProductId = productInfoDTOS.get(0).getDiscountedProductId();
        for (ProductInfoDTO productInfoDTO : productInfoDTOS) {
            if (productInfoDTO.isSubscription()) {
                subscriptionSkus.add(productInfoDTO.getPlayStoreId());
            } else {
                inAppSkus.add(productInfoDTO.getPlayStoreId());
            }
        }

        // Put first in the subscription query only while its price is still unknown; once found it
        // is not queried again.
        if (discountedProductPrice == null) {
            subscriptionSkus.add(0, discountedProductId);
        }

        org.jdeferred.Promise combineRequest = new org.jdeferred.impl.DefaultDeferredManager().when(getSubscriptionPriceFromGoogleStore(subscriptionSkus),
                getInnAppProductPriceFromGoogleStore(inAppSkus));

        combineRequest.done((org.jdeferred.DoneCallback<org.jdeferred.multiple.MultipleResults>) result -> {
            // A null or empty combined result leaves the deferred unsettled.
            if (result != null && result.size() > 0) {
                List<SkuDetails> specialDetails = new ArrayList<>();
                for (int i = 0; i < result.size(); i++) {
                    // Only ArrayList results are merged; the null resolved by an empty in-app
                    // query is skipped.
                    if (result.get(i) != null && result.get(i).getResult() instanceof ArrayList) {
                        specialDetails.addAll((ArrayList<SkuDetails>) result.get(i).getResult());
                    }
                }
                // Takes the discounted SKU out of the shown list and records its formatted price;
                // with D from the example, the list keeps A, B and L and discountedProductPrice
                // gets D's price.
                if (discountedProductPrice == null || discountedProductPrice.isEmpty()) {
                    removeDiscountedProductFromList(specialDetails, discountedProductId);
                }

                // Each successful pricing replaces the cache; the deferred is resolved only if
                // nothing has settled it yet.
                cachedProducts = createBillingVM(productInfoDTOS, specialDetails);
                if (deferred != null && deferred.isPending()) {
                    deferred.resolve(cachedProducts);
                }
            }
        });
        // Either Play query rejecting, for example an empty subscription list or a dead billing
        // connection, rejects the whole product request with one fixed message.
        combineRequest.fail((FailCallback<org.jdeferred.multiple.OneReject>) error -> {
            if (deferred != null && deferred.isPending()) {
                deferred.reject("There is an error during fetch play store products.");
            }
            Log.d(TAG, "There is an error during fetch play store products.");
        });
    }

    private List<BillingVM> createBillingVM(List<ProductInfoDTO> productInfoDTOS, List<SkuDetails> specialDetails) {
        return BillingVMWrapper.createBillingVM(productInfoDTOS, specialDetails);
    }

    /**
     * Destroys the billing connection and drops the UI references, so later popup methods return
     * early on the null activity. Both caches are emptied in place; the static trial flag is left
     * as it is.
     */
    public void clear() {
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }
        if (cachedProducts != null) {
            cachedProducts.clear();
        }
        if (fallbackProducts != null) {
            fallbackProducts.clear();
        }
        shopManagerAdapter = null;
        activity = null;
        simplePopupHelper = null;
        hasPendingError = false;
    }

    /**
     * Queries "subs" SKU details and settles the returned deferred once. It rejects for an empty
     * or null id list, a dead billing manager, a response code other than 0
     * (BillingResponseCode.OK) or an empty result, and resolves with the details otherwise. The
     * Deferred itself is returned typed as its Promise.
     */
    private org.jdeferred.Promise<List<SkuDetails>, String, Object> getSubscriptionPriceFromGoogleStore(List<String> productIds) {
        Deferred<List<SkuDetails>, String, Object> deferred = new DeferredObject<>();

        if (productIds != null && productIds.size() != 0) {
            if (billingManagerStillAlive()) {
                billingManager.querySkuDetailsAsync("subs", productIds, (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == 0 &&
                            skuDetailsList != null) {
                        if (skuDetailsList.size() != 0) {
                            if (deferred.isPending() && !deferred.isResolved()) {
                                deferred.resolve(skuDetailsList);
                            }
                        } else {
                            if (deferred.isPending() && !deferred.isRejected()) {
                                deferred.reject("Empty sku list!");
                            }
                        }
                    } else {
                        if (deferred.isPending() && !deferred.isRejected()) {
                            deferred.reject("Google error");
                        }
                    }
                });
            } else {
                if (deferred.isPending() && !deferred.isRejected()) {
                    deferred.reject("Billing manager is not alive!");
                }
            }
        } else {
            if (deferred.isPending() && !deferred.isRejected()) {
                deferred.reject("Empty or missing product list can't be queried from PlayStore!");
            }
        }
        deferred.promise();
        return deferred;
    }

    /**
     * Alive means a manager exists and its billing client last reported response code 0 (OK).
     */
    public boolean billingManagerStillAlive() {
        return billingManager != null && billingManager.getBillingClientResponseCode() == 0;
    }

    /**
     * Works like the subscription query for "inapp", except that an empty or null id list resolves
     * with null instead of rejecting. That lets a product list without in-app items still pass the
     * combined pricing request.
     */
    private org.jdeferred.Promise<List<SkuDetails>, String, Object> getInnAppProductPriceFromGoogleStore(List<String> specialProductIds) {
        Deferred<List<SkuDetails>, String, Object> deferred = new DeferredObject<>();
        if (specialProductIds == null || specialProductIds.size() == 0) {
            // nothing to query: resolves without in-app products
            if (deferred.isPending() && !deferred.isResolved()) {
                deferred.resolve(null);
            }
        } else {
            if (billingManagerStillAlive()) {
                billingManager.querySkuDetailsAsync("inapp", specialProductIds, (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == 0 &&
                            skuDetailsList != null) {
                        if (skuDetailsList.size() != 0) {
                            if (deferred.isPending() && !deferred.isResolved()) {
                                deferred.resolve(skuDetailsList);
                            }
                        } else {
                            if (deferred.isPending() && !deferred.isRejected()) {
                                deferred.reject("Empty sku list!");
                            }
                        }
                    } else {
                        if (deferred.isPending() && !deferred.isRejected()) {
                            deferred.reject("Google error");
                        }
                    }
                });
            } else {
                if (deferred.isPending() && !deferred.isRejected()) {
                    deferred.reject("Billing manager is not alive!");
                }
            }
        }
        deferred.promise();
        return deferred;
    }

    /**
     * Looks for the SKU whose id equals the discounted id, formats its price and removes it. The
     * break after the removal is required: advancing the for-each iterator after a structural
     * change would throw ConcurrentModificationException. A null id matches nothing; when nothing
     * matches, the price stays null and is queried again on the next fetch.
     */
    private void removeDiscountedProductFromList(List<SkuDetails> skuDetailsList, String discountedProductId) {
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (SkuDetails skuDetail : skuDetailsList) {
                if (skuDetail.getSku().equals(discountedProductId)) {
                    discountedProductPrice = UiUtils.formatPriceFromPlayStore(skuDetail, null, false);
                    skuDetailsList.remove(skuDetail);
                    break;
                }
            }
        }
    }

    /**
     * Runs on the UI thread with the server's answer. When the answer is valid, the purchase is
     * acknowledged and, inside the acknowledge callback, whatever its result, the app user is
     * updated and ProSubscriptionEvent(true) is posted if the activity is still attached. The
     * success popup appears only when productInfoDTO is non-null, so silent re-verifications of
     * cached purchases update the user without a popup.
     */
    @UiThread
    protected void handleVerificationSuccessful(Purchase purchase,
                                                VerifySubscriptionRequestDTO verifySubscriptionRequestDTO,
                                                SubscriptionPurchaseDTO subscriptionPurchaseDTO,
                                                ProductInfoDTO productInfoDTO,
                                                SkuDetails skuDetails, boolean showError) {
        if (subscriptionPurchaseDTO.isValid()) {

            billingManager.acknowledgePurchase(purchase, billingResult -> {
                if (activity != null) {
                    app.setUser(subscriptionPurchaseDTO.getUser());
                    //show successful popup
                    if (productInfoDTO != null) {
                        showSuccessfulPaymentPopup(productInfoDTO.hasTrialPeriod());
                    }
                    ServiceBus.triggerEvent(new ProSubscriptionEvent(true));
                }
            });

            // Purchase tracking needs both product info and SKU details, which only come with a
            // fresh purchase from onProductPurchased.
            if (productInfoDTO != null && skuDetails != null) {
                try {
                    // Runs only in the PRODUCTION environment; exceptions here or from trackIap
                    // are swallowed so tracking never stops the flow.
                    if (XeropanApplication.env == XeropanApplication.Env.PRODUCTION) {
                        String orderId = purchase.getOriginalJson();
                        String purchaseToken = purchase.getSignature();
                        e.m.b.a.c().a().a(orderId, purchaseToken);
                    }
                    AnalyticsManager_.getInstance_(activity).trackIap(productInfoDTO, skuDetails, subscriptionPurchaseDTO);

                } catch (Exception e) {
                    //nop
                }

                // Trial purchases additionally send attribution events carrying the server
                // transaction id and the product's analytic key; failures are only printed.
                if (productInfoDTO.hasTrialPeriod()) {
                    try {
                        Tracker.sendEvent(new Tracker.Event(AnalyticsManager.CTAEvent.TRIAL_SUBSCRIPTION.name()));
                        io.branch.referral.util.BranchEvent transactionEvent = new io.branch.referral.util.BranchEvent(io.branch.referral.util.BRANCH_STANDARD_EVENT.PURCHASE);
                        transactionEvent.setCustomerEventAlias("trial_subscription");
                        transactionEvent.setTransactionID(subscriptionPurchaseDTO.getTransactionId());
                        transactionEvent.addCustomDataProperty("product_Id", productInfoDTO.getAnalyticKey());
                        transactionEvent.logEvent(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Re-enables the screen that startPurchaseFlow disabled.
            if (shopManagerAdapter != null) {
                shopManagerAdapter.setScreenEnabled(true);
            }
        } else {
            // Even when the server rejects the purchase, an unacknowledged purchase is still
            // acknowledged, and the result is ignored.
            if (!purchase.isAcknowledged()) {
                billingManager.acknowledgePurchase(purchase, billingResult -> {
                });
            }
            // The error dialog appears only for user-started purchases; silent re-verification
            // passes showError false.
            if (showError) {
                String errorMessage = subscriptionPurchaseDTO.getErrorMessage() != null ?
                        subscriptionPurchaseDTO.getErrorMessage() : "";
                handleVerificationFailed(purchase, verifySubscriptionRequestDTO, productInfoDTO, skuDetails, errorMessage);

            }
        }
    }

    /**
     * Shows the error with a retry that re-verifies the same purchase with errors shown, and
     * re-enables the screen so the user is not left blocked. The retry does nothing if the
     * activity was cleared.
     */
    protected void handleVerificationFailed(final Purchase purchase, final VerifySubscriptionRequestDTO verifySubscriptionRequestDTO, final ProductInfoDTO productInfoDTO, final SkuDetails skuDetails, String errorMessage) {
        activity.handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                if (activity != null)
                    verifySubscriptionWithServer(purchase, verifySubscriptionRequestDTO, productInfoDTO, skuDetails, true);
            }
        }));
        if (shopManagerAdapter != null) {
            shopManagerAdapter.setScreenEnabled(true);
        }
    }

    /**
     * Called when billing setup finishes. It reads the locally cached subscription and in-app
     * purchases, merges them, and verifies each one with the server without product info, SKU
     * details or error dialogs. Valid purchases are therefore acknowledged and the user refreshed
     * without a popup. Example: one subscription plus one in-app purchase gives two verification
     * requests.
     */
    private void queryCachedPurchase() {
        if (billingManager != null && billingManagerStillAlive()) {
            Log.d(TAG, "query purchased subscriptions call...");

            Purchase.PurchasesResult postPurchasePurchases = billingManager.queryCachedSubsPurchase();
            
            Purchase.PurchasesResult inappSubList = billingManager.queryInappSubscriptions();
            Log.d(TAG, "query purchased subscriptions called");

            List<Purchase> purchaseList = new ArrayList<>();
            if (postPurchasePurchases != null &&
                    postPurchasePurchases.getPurchasesList() != null && postPurchasePurchases.getPurchasesList().size() != 0) {
                purchaseList.addAll(postPurchasePurchases.getPurchasesList());
            }

            if (inappSubList != null &&
                    inappSubList.getPurchasesList() != null && inappSubList.getPurchasesList().size() != 0) {
                purchaseList.addAll(inappSubList.getPurchasesList());
            }

            Log.d(TAG, "query purchased subscriptions called");

            if (purchaseList.size() > 0) {
                for (Purchase purchase : purchaseList) {
                    // The request is built from the purchase's order id, package name, SKU,
                    // purchase time and token; price and currency stay unset because no SKU
                    // details are passed.
                    VerifySubscriptionRequestDTO verifySubscriptionRequestDTO = new VerifySubscriptionRequestDTO(new PaymentTokenDTO(purchase.getOrderId(),
                            purchase.getPackageName(), purchase.getSku(), purchase.getPurchaseTime(), purchase.getPurchaseToken()));
                    Log.d(TAG, "query purchased subscriptions execute");
                    verifySubscriptionWithServer(purchase, verifySubscriptionRequestDTO, null, null, false);
                }
            }
        }
    }

    /**
     * Background step that sends a purchase to the server. With SKU details present, it adds the
     * currency, the price converted from micros (4990000 micros becomes 4.99) and the purchase
     * type. Every server answer, valid or not, goes to handleVerificationSuccessful; a network
     * failure shows an error only when showError is set.
     */
    @Background
    protected void verifySubscriptionWithServer(Purchase purchase,
                                                VerifySubscriptionRequestDTO verifySubscriptionRequestDTO,
                                                ProductInfoDTO productInfoDTO,
                                                SkuDetails skuDetails, boolean showError) {
        if (skuDetails != null) {
            verifySubscriptionRequestDTO.setCurrency(skuDetails.getPriceCurrencyCode());
            verifySubscriptionRequestDTO.setPrice(skuDetails.getPriceAmountMicros() / 1000000.d);
            verifySubscriptionRequestDTO.setPurchaseType(purchaseType != null && purchaseType.equals(SubscriptionTrackingHelper.PurchaseType.SPECIAL_OFFER) ?
                    SubscriptionTrackingHelper.PurchaseType.SHOP : purchaseType);
        }
        webServerService.verifySubscription(verifySubscriptionRequestDTO, new Callback<SubscriptionPurchaseDTO>() {
            @Override
            public void success(SubscriptionPurchaseDTO returnParams, Response response) {

                //show successful popup if it is valid and have toke to acknowledge
                handleVerificationSuccessful(purchase, verifySubscriptionRequestDTO, returnParams,
                        productInfoDTO, skuDetails, showError);
            }

            @Override
            public void failure(RetrofitError errors) {
                if (showError) {
                    String errorMessage = "";
                    if (errors != null && errors.getCause() != null) {
                        errorMessage = errors.getCause().toString();
                    }
                    handleVerificationFailed(purchase, verifySubscriptionRequestDTO, productInfoDTO, skuDetails, errorMessage);
                }
            }
        });

        // Tracked right after the request is issued, on every verification, silent ones included,
        // while the type is SPECIAL_OFFER, whatever the server later answers.
        if (purchaseType != null && purchaseType.equals(SubscriptionTrackingHelper.PurchaseType.SPECIAL_OFFER)) {
            try {
                AnalyticsManager_.getInstance_(activity).trackEvent(AnalyticsManager.CTAEvent.SPECIAL_OFFER);
            } catch (Exception e) {
                //nop
            }
        }
    }

    /**
     * Without a billing manager the listener is never called.
     */
    public void getPurchaseListAsync(PurchaseHistoryResponseListener listener) {
        if (billingManager != null) {
            billingManager.queryPurchaseListAsync(listener);
        }
    }

    /**
     * Refreshes the user first, then resolves the cached products or fetches and prices new ones.
     * An empty cache counts as missing, so prepareForRefresh forces a new fetch. A failed refresh
     * rejects with a fixed message; a fetch that never settles, such as an empty server list with
     * no fallback, leaves this promise pending.
     */
    public org.jdeferred.Promise<List<BillingVM>, String, Object> getProductsWithPrice() {
        Deferred<List<BillingVM>, String, Object> deferred = new DeferredObject<>();

        DeferredManager composite = new org.jdeferred.impl.DefaultDeferredManager();
        org.jdeferred.Promise refreshDeferred = salesFlowManager.refreshUser();
        composite.when(refreshDeferred);

        refreshDeferred.done((org.jdeferred.DoneCallback<ProfileDTO>) profileDTO -> {
            if (cachedProducts == null || cachedProducts.size() == 0) {
                getProductsAsync(deferred);
            } else {
                deferred.resolve(cachedProducts);
            }
        }).fail((FailCallback<RetrofitError>) retrofitError -> {
            if (deferred.isPending() && !deferred.isRejected()) {
                deferred.reject("Something wrong with user refresh");
                Log.d(TAG, "onFail: ");
            }
        });
        deferred.promise();
        return deferred;
    }

    /**
     * Resolves the best-deal product from the cache when present. Otherwise it prices the
     * best-deal id through Play and builds one BillingVM from the sales flow's best-deal product
     * info. Rejects when there is no best deal or the Play query fails. An empty result or an
     * empty BillingVM list leaves the promise pending.
     */
    public org.jdeferred.Promise<BillingVM, String, Object> getBestDealProductWithPrice() {
        Deferred<BillingVM, String, Object> deferred = new DeferredObject<>();
        if (salesFlowManager.hasBestDealProduct()) {
            BillingVM billingVM = findBestDealProductInCachedProducts();
            if (billingVM != null) {
                if (deferred.isPending() && !deferred.isResolved()) {
                    deferred.resolve(billingVM);
                }
            } else {
                List<String> productIds = new ArrayList<>();
                productIds.add(salesFlowManager.getBestDealProductId());
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(productIds);
                params.setType("subs");
                DeferredManager composite = new org.jdeferred.impl.DefaultDeferredManager();
                org.jdeferred.Promise priceFromGoogleStoreDeferred = getSubscriptionPriceFromGoogleStore(productIds);
                composite.when(priceFromGoogleStoreDeferred);
                priceFromGoogleStoreDeferred.done((org.jdeferred.DoneCallback<List<SkuDetails>>) skuDetailsList -> {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        List<BillingVM> billingVMList = createBillingVM(Collections.singletonList(salesFlowManager.getBestDealProduct()), skuDetailsList);
                        if (billingVMList != null && billingVMList.size() > 0) {
                            if (deferred.isPending() && !deferred.isResolved()) {
                                deferred.resolve(billingVMList.get(0));
                            }
                        }
                    }
                }).fail((FailCallback<String>) s -> {
                    if (deferred.isPending() && !deferred.isRejected()) {
                        deferred.reject(s);
                    }
                });

            }
        } else {
            if (deferred.isPending() && !deferred.isRejected()) {
                deferred.reject("There is no best deal product!");
            }
        }
        deferred.promise();
        return deferred;
    }

    /**
     * Prefers the best-deal product when hasBestDealProduct accepts it, otherwise falls back to
     * the highlighted shop product. A null product from either path becomes the rejection "There
     * is no product!", and upstream rejection messages are passed through.
     */
    public org.jdeferred.Promise<BillingVM, String, Object> getSpecialProduct() {
        Deferred<BillingVM, String, Object> deferred = new DeferredObject<>();
        DeferredManager composite = new org.jdeferred.impl.DefaultDeferredManager();
        if (hasBestDealProduct()) {
            org.jdeferred.Promise<BillingVM, String, Object> bestDealPriceDeferred = getBestDealProductWithPrice();
            composite.when(bestDealPriceDeferred);
            bestDealPriceDeferred.done((BillingVM billingVM) -> {
                if (billingVM != null) {
                    if (deferred.isPending() && !deferred.isResolved()) {
                        deferred.resolve(billingVM);
                    }
                } else {
                    if (deferred.isPending() && !deferred.isRejected()) {
                        deferred.reject("There is no product!");
                    }
                }
            }).fail((String s) -> {
                if (deferred.isPending() && !deferred.isRejected()) {
                    deferred.reject(s);
                }
            });

        } else {
            org.jdeferred.Promise<BillingVM, String, Object> productDeferred = getHighlightedProductOnShop();
            composite.when(productDeferred);
            productDeferred.done((BillingVM billingVM) -> {
                if (billingVM != null) {
                    if (deferred.isPending() && !deferred.isResolved()) {
                        deferred.resolve(billingVM);
                    }
                } else {
                    if (deferred.isPending() && !deferred.isRejected()) {
                        deferred.reject("There is no product!");
                    }
                }
            }).fail((String s) -> {
                if (deferred.isPending() && !deferred.isRejected()) {
                    deferred.reject(s);
                }
            });
        }
        deferred.promise();
        return deferred;
    }

    /**
     * Uses the highlighted product from the cache when one is found, otherwise loads the priced
     * product list and searches that. The loaded-list branch resolves even with null, and any load
     * failure is rejected as "Error".
     */
    public org.jdeferred.Promise<BillingVM, String, Object> getHighlightedProductOnShop() {
        Deferred<BillingVM, String, Object> deferred = new DeferredObject<>();
        BillingVM bestDealProduct = findHighlightedProduct(cachedProducts);
        if (bestDealProduct != null) {
            if (deferred.isPending() && !deferred.isResolved()) {
                deferred.resolve(bestDealProduct);
            }
        } else {
            DeferredManager composite = new org.jdeferred.impl.DefaultDeferredManager();
            org.jdeferred.Promise<List<BillingVM>, String, Object> productsDeferred = getProductsWithPrice();
            composite.when(productsDeferred);
            productsDeferred.done((List<BillingVM> billingVMs) -> {
                BillingVM billingVM = findHighlightedProduct(billingVMs);
                if (deferred.isPending() && !deferred.isResolved()) {
                    deferred.resolve(billingVM);
                }
            }).fail((String s) -> {
                if (deferred.isPending() && !deferred.isRejected()) {
                    deferred.reject("Error");
                }
            });
        }
        deferred.promise();
        return deferred;
    }

    /**
     * Walks the list in order. The first non-subscription item switches to the lifetime rule;
     * before that, the first subscription flagged best deal wins. Examples: [S1, L, S2(best)]
     * takes the lifetime path at L without reaching S2; [S1(best), L] returns S1. Null or empty
     * lists, or lists with neither, give null.
     */
    private BillingVM findHighlightedProduct(List<BillingVM> billingVMs) {
        if (billingVMs != null && billingVMs.size() > 0) {
            for (BillingVM billingVM : billingVMs) {
                if (!billingVM.getProductInfoDTO().isSubscription()) {
                    return findHighlightedProductWithLifetime(billingVMs, billingVM);
                } else {
                    if (billingVM.getProductInfoDTO().isBestDeal()) {
                        return billingVM;
                    }
                }
            }
        }
        return null;
    }

    // drops the lifetime product and returns the first of the remaining products in sorted order
    private BillingVM findHighlightedProductWithLifetime(List<BillingVM> billingVMs, BillingVM billingVM) {
        // Removes the item from the given list itself, which may be cachedProducts, and sorts it
        // by BillingVM's natural order; exceptions are printed. If the lifetime item was the only
        // element, get(0) on the emptied list throws IndexOutOfBoundsException.
        try {
            billingVMs.remove(billingVM);
            Collections.sort(billingVMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return billingVMs.get(0);
    }

    /**
     * Matches cached products by Play Store id against the sales flow's best-deal id; gives null
     * when the cache is empty or nothing matches.
     */
    private BillingVM findBestDealProductInCachedProducts() {
        if (cachedProducts != null && cachedProducts.size() > 0) {
            for (BillingVM billingVM : cachedProducts) {
                if (billingVM.getProductInfoDTO().getPlayStoreId().equals(salesFlowManager.getBestDealProductId())) {
                    return billingVM;
                }
            }
        }
        return null;
    }

    /**
     * Starts the Play purchase only when the product has SKU details and product info and billing
     * is alive; otherwise the call does nothing. The screen stays disabled until verification or a
     * cancellation re-enables it, and the cart event is tracked after the flow starts.
     */
    public void startPurchaseFlow(BillingVM billingVM) {
        if (billingVM != null && billingVM.getSkuDetails() != null && billingVM.getProductInfoDTO() != null && billingManagerStillAlive()) {
            billingManager.startPurchaseFlow(billingVM.getSkuDetails(), billingVM.getProductInfoDTO());
            if (shopManagerAdapter != null) {
                shopManagerAdapter.setScreenEnabled(false);
            }
            try {
                trackAnalytics(billingVM.getProductInfoDTO().getAnalyticKey());
            } catch (Exception ex) {
                //nop
            }
        }
    }

    /**
     * The try here and the one in startPurchaseFlow both keep analytics failures from affecting
     * the purchase flow.
     */
    private void trackAnalytics(String analyticKey) {
        try {
            AnalyticsManager_.getInstance_(activity).trackEvent(AnalyticsManager.CTAEvent.PLAN_IN_CART.setLabel(analyticKey));
        } catch (Exception ex) {
            //nop
        }
    }

    /**
     * Copies the current cache into a new list, so prepareForRefresh clearing cachedProducts
     * leaves the fallback intact; clear() empties both.
     */
    public void createFallbackProducts() {
        if (cachedProducts != null) {
            fallbackProducts = new ArrayList<>(cachedProducts);
        }
    }

    /**
     * Clears in place, so the next getProductsWithPrice fetches and prices the product list again.
     */
    public void prepareForRefresh() {
        if (cachedProducts != null) {
            cachedProducts.clear();
        }
    }

    /**
     * Creates the billing connection only when an activity is attached. Its listener re-verifies
     * cached purchases, notifies the adapter and checks trial history once setup finishes. It
     * reports billing errors to the adapter, sends new purchases to verification with errors
     * shown, and re-enables the screen on cancellation.
     */
    private void startContact() {
        if (activity != null) {
            billingManager = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
                @Override
                public void onBillingClientSetupFinished() {
                    Log.d(TAG, "onBillingClientSetupFinished: Billing ready");

                    queryCachedPurchase();

                    if (shopManagerAdapter != null)
                        shopManagerAdapter.doOnBillingClientSetupFinished();

                    checkIfPlayUserHasConsumedTrialAlready();
                }

                @Override
                public void onConnectionStateChange(boolean connectionState) {
                    Log.d(TAG, "onConnectionStateChange: ");
                }

                @Override
                public void onError(int responseCode) {
                    if (shopManagerAdapter != null) {
                        shopManagerAdapter.doOnPlayServiceError(responseCode);
                    }
                }

                @Override
                public void onProductPurchased(Purchase purchase, ProductInfoDTO productInfo, SkuDetails skuDetails) {
                    // Shows the shop fragment's loading overlay only while that fragment is
                    // attached.
                    if (activity.getShopFragment() != null && activity.getShopFragment().isAdded()) {
                        activity.getShopFragment().showXLoading(200, 0.5f);
                    }
                    VerifySubscriptionRequestDTO verifySubscriptionRequestDTO = new VerifySubscriptionRequestDTO(new PaymentTokenDTO(purchase.getOrderId(),
                            purchase.getPackageName(), purchase.getSku(), purchase.getPurchaseTime(), purchase.getPurchaseToken()));
                    verifySubscriptionWithServer(purchase, verifySubscriptionRequestDTO, productInfo, skuDetails, true);
                }

                @Override
                public void onPurchaseCancelled(boolean cancelled) {
                    if (shopManagerAdapter != null) {
                        shopManagerAdapter.setScreenEnabled(true);
                        shopManagerAdapter.doOnPurchaseCancelled(cancelled);
                    }
                }
            });
        }
    }

    /**
     * Resolves the best-deal or highlighted product and starts its purchase. A null product does
     * nothing. A rejection shows its message in an error dialog whose retry runs the whole lookup
     * again.
     */
    public void startBestDealOrHighlightedProductAutoPurchaseFlow() {
        DeferredManager composite = new org.jdeferred.impl.DefaultDeferredManager();
        org.jdeferred.Promise<BillingVM, String, Object> specialProductDeferred = getSpecialProduct();
        composite.when(specialProductDeferred);
        specialProductDeferred.done((BillingVM billingVM) -> {
                    if (billingVM != null) {
                        startPurchaseFlow(billingVM);
                    }
                })
                .fail((String message) -> {
                    if (activity != null) {
                        activity.handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR,
                                new DialogErrorMessageAdapter() {
                                    @Override
                                    public void onRetry() {
                                        startBestDealOrHighlightedProductAutoPurchaseFlow();
                                    }
                                }));
                    }
                });
    }

    /**
     * Prefers the subscription order id and falls back to the in-app one; null when neither is
     * cached.
     */
    public String getActiveSubOrderId() {
        String activeSubscriptionOrderId = getActiveSubscriptionOrderId();
        String activeInAppSubscriptionOrderId = getActiveInAppProductSubscriptionOrderId();

        String orderId = null;
        if (activeSubscriptionOrderId != null) {
            orderId = activeSubscriptionOrderId;
        } else if (activeInAppSubscriptionOrderId != null) {
            orderId = activeInAppSubscriptionOrderId;
        }
        return orderId;
    }

    /**
     * Same popup with no callback, so the button only closes the dialogs.
     */
    public void handlePlayServiceError(String buttonName, String title, String message) {
        handlePlayServiceError(buttonName, title, message, null);
    }

    /**
     * Shows a Play-service error popup whose button closes the dialogs and then hands the helper
     * to the callback, if any. The stuck-button check is scheduled before the popup is shown.
     * Re-enables the screen and clears the pending-error flag; with no activity it returns early
     * and the flag is left unchanged.
     */
    public void handlePlayServiceError(String buttonName, String title, String message, DialogCallback callback) {
        if (activity == null) {
            return;
        }

        UXDialogManager uxDialogManager = new UXDialogManager.Builder()
                .setTitle(title)
                .setMessage(message)
                .setNextButtonText(buttonName)
                .setNextButtonListener(view -> {
                    if (simplePopupHelper != null) {
                        simplePopupHelper.closeDialogs();
                        if (callback != null) {
                            callback.onDialogAccepted(simplePopupHelper);
                        }
                    }
                })
                .showCloseButton()
                .build();
        cancelPlayServiceErrorPopupIfIsGetStuck(buttonName);
        simplePopupHelper.showUXDialog(activity, uxDialogManager, false);
        if (shopManagerAdapter != null) {
            shopManagerAdapter.setScreenEnabled(true);
        }
        hasPendingError = false;
    }


    /**
     * Reports the result of triggerProPopupSalesFlow: onSuccess after a valid user has been
     * stored, onFail when the request fails.
     */
    public interface TriggerProPopupSalesFlowCallback {
        void onSuccess();
        void onFail();
    }

    /**
     * Opens the Play subscription-management link, formatted with the purchased subscription id or
     * an empty string when none is known. Failures to start the activity are only logged.
     */
    public void openPlayStoreAndManageSubscriptions() {
        if (activity != null) {
            Intent intent;
            String packageName = salesFlowManager.getPurchasedSubscriptionId() != null ? salesFlowManager.getPurchasedSubscriptionId() : "";
            try {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(activity.getResourcesForString().getString(R.string.open_play_store_and_manage_subscription_link, packageName)));
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.d("ProBannerView-->", "Google Play can not open");
            }
        }
    }

}
