/*
 * Derives shop and promotion state for the signed-in user: the getters walk app.getSignedInUser()
 * to its state, payment and promotion, returning null or false when a link is missing, so results
 * follow the user currently stored in the application. Banner and CTA titles are picked from
 * string resources by the promotion's banner or CTA type, with a lifetime-product override.
 * Whether the shop opens in trial mode is cached in bindInTrialMode and recomputed after each
 * successful user action or profile refresh. Those two network calls run through background
 * methods and report back through jdeferred promises.
 */
package com.application.xeropan.shop.logic;

import android.content.Context;
import android.content.res.Resources;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.PromotionDTO;
import com.application.xeropan.models.dto.SaleInfoDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.dto.UserPaymentDTO;
import com.application.xeropan.models.dto.UserStateDTO;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.utils.SimplePopupHelper;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One shared instance per application, so the cached trial flag and popup helper list are shared
 * by all callers.
 */
@EBean( scope = EBean.Scope.Singleton )
public class SalesFlowManager {
    @App
    protected XeropanApplication app;
    @Bean protected WebServerService webServerService;

    /**
     * Tri-state: null means not yet computed, and later computations keep the old value when the
     * user has no CTA type.
     */
    private Boolean bindInTrialMode;
    /**
     * Filled through addPopupHelper and never cleared here, so closeDialogs reaches every helper
     * ever added, duplicates included.
     */
    private List<SimplePopupHelper> popuphelpers = new ArrayList<>();

    /**
     * Computes lazily on the first call; shouldBindShopScreenInTrialMode also fills the cache when
     * a CTA type exists, so later calls return the stored value until the next user action or
     * refresh recomputes it.
     */
    public boolean bindShopScreenInTrialMode() {
        if (bindInTrialMode == null) {
            return shouldBindShopScreenInTrialMode();
        }
        return bindInTrialMode;
    }

    public PromotionDTO.BannerAndPopupCtaType getCtaType() {
        if(getUserPromotion() != null){
            return getUserPromotion().getProductCtaType();
        }

        return null;
    }

    /**
     * Picks a banner title (isCta false) or CTA title (isCta true). Example: NO_PRODUCT_WITH_TRIAL
     * gives the plain trial title for a CTA but the pro-popup variant for a banner, and
     * PRODUCT_WITHOUT_TRIAL with a null or empty name falls back to the no-product title. A null
     * type, null resources or an unhandled type leaves the empty string.
     */
    private String getProBannerAndCtaTitle(Resources resources, PromotionDTO.BannerAndPopupCtaType bannerType, String productName, boolean isCta) {
        String title = "";

        if(resources != null && bannerType != null) {
            switch (bannerType) {
                case NO_PRODUCT_WITHOUT_TRIAL:
                case PRO_POPUP_TITLE_WITHOUT_TRIAL:
                    title = productName != null ? resources.getString(R.string.pro_popup_and_banner_title_product, productName) : resources.getString(R.string.pro_popup_and_banner_title_no_product_without_trial);
                    break;
                case NO_PRODUCT_WITH_TRIAL:
                    title = isCta ? resources.getString(R.string.pro_popup_and_banner_title_no_product_with_trial) : resources.getString(R.string.pro_popup_and_banner_title_no_product_with_trial_pro_popup);
                    break;
                case PRODUCT_WITHOUT_TRIAL:
                    title = productName != null && !productName.isEmpty() ? resources.getString(R.string.pro_popup_and_banner_title_product, productName) : resources.getString(R.string.pro_popup_and_banner_title_no_product_without_trial);
                    break;
                case GRACE_PERIOD:
                    title = resources.getString(R.string.pro_popup_and_banner_title_grace_period);
                    break;
                case PRODUCT_WITH_TRIAL:
                case PRO_POPUP_TITLE_WITH_TRIAL:
                    title = resources.getString(R.string.pro_popup_and_banner_title_no_product_with_trial);
                    break;
            }
        }

        // A best-deal product that is not a subscription replaces whatever title was chosen, even
        // when the type was null, as long as resources exist.
        if(hasBestDealProduct() && !getBestDealProduct().isSubscription()){
            if(resources != null) {
                title = resources.getString(R.string.lifetime_product_cta);
            }
        }


        return title;
    }

    private UserPaymentDTO getUserPayment(){
        if(getUserState() != null){
            return getUserState().getPayment();
        }

        return null;
    }

    /**
     * Root of every lookup here; null when nobody is signed in.
     */
    private UserStateDTO getUserState(){
        if(app.getSignedInUser() != null){
            return app.getSignedInUser().getState();
        }

        return null;
    }

    void addPopupHelper(SimplePopupHelper popupHelper) {
        popuphelpers.add(popupHelper);
    }

    public void closeDialogs() {
        for(SimplePopupHelper helper : popuphelpers) {
            helper.closeDialogs();
        }
    }

    public String getBestDealProductId() {
        return getBestDealProduct() != null ? getBestDealProduct().getPlayStoreId() : null;
    }
    public String getBestDealAnalitycId() {
        return getBestDealProduct() != null ? getBestDealProduct().getAnalyticKey() : null;
    }


    /**
     * Starts the background request and returns the Deferred itself as the Promise; it resolves
     * with the returned user or rejects with the network error.
     */
    public Promise<UserDTO, RetrofitError, Object> sendUserAction(UserActionType type) {
        final Deferred<UserDTO, RetrofitError, Object> deferred = new DeferredObject<>();
        executeSendUserAction(deferred, type);
        deferred.promise();
        return deferred;
    }

    @Background
    protected void executeSendUserAction(final Deferred<UserDTO, RetrofitError, Object> deferred, UserActionType type) {
        webServerService.sendUserAction(type, 1L, new Callback<UserDTO>() {

            @Override
            public void failure(RetrofitError error) {
                deferred.reject(error);
            }

            @Override
            public void success(UserDTO userDTO, Response response) {
                deferred.resolve(userDTO);
                // The trial flag is recomputed after resolving and from the stored signed-in user,
                // since this method does not store the returned UserDTO.
                bindInTrialMode = shouldBindShopScreenInTrialMode();
            }
        });
    }

    @Background
    protected void executeUserRefresh(final Deferred<ProfileDTO, RetrofitError, Object> deferred) {
        webServerService.getProfileWithScopes( ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
            @Override
            public void failure(RetrofitError error) {
                deferred.reject( error );
            }

            @Override
            public void success( ProfileDTO profile, Response response ) {
                // Only a non-null, valid profile counts; its user replaces the application's
                // signed-in user and the trial flag is recomputed before resolving, so callbacks
                // read the new state.
                if( profile != null && profile.isValid() ) {
                    app.setUser(profile.getUser());
                    bindInTrialMode = shouldBindShopScreenInTrialMode();
                    deferred.resolve(profile);
                }
                else {
                    // A missing or invalid profile rejects with an unexpected error whose message
                    // is the profile's error message when present, otherwise the user_is_null
                    // string.
                    deferred.reject( RetrofitError.unexpectedError("", new Throwable(profile != null && profile.getErrorMessage() != null
                            ? profile.getErrorMessage()
                            : app.getString( R.string.user_is_null ))) );
                }
            }
        } );
    }

    @SuppressWarnings("unused")
    public enum ActionType {
        GRACE_PERIOD,
        SHOW_BANNER,
    }

    /**
     * Banner title from the promotion's banner type; null when there is no promotion, context or
     * resources.
     */
    public String getProBannerTitle(Context context, String productName){
        PromotionDTO promotion = getUserPromotion();
        if(promotion == null || context == null || context.getResources() == null){
            return null;
        }else{
            return getProBannerAndCtaTitle(context.getResources(), promotion.getBannerType(), productName, false);
        }
    }

    /**
     * CTA title from the promotion's CTA type, so NO_PRODUCT_WITH_TRIAL yields the CTA wording
     * rather than the pro-popup one.
     */
    public String getProductCtaTitle(Context context, String productName){
        PromotionDTO promotion = getUserPromotion();
        if(promotion == null || context == null || context.getResources() == null){
            return null;
        }else{
            return getProBannerAndCtaTitle(context.getResources(), promotion.getProductCtaType(), productName, true);
        }
    }

    /**
     * Same as the Context overload, for callers that already hold Resources.
     */
    public String getProductCtaTitle(Resources resources, String productName){
        PromotionDTO promotion = getUserPromotion();
        if(promotion == null || resources == null){
            return null;
        }else{
            return getProBannerAndCtaTitle(resources, promotion.getProductCtaType(), productName, true);
        }
    }

    public PromotionDTO getUserPromotion(){
        if(getUserState() != null){
            return getUserState().getPromotion();
        }

        return null;
    }

    public SaleInfoDTO getSaleInfo(){
        if(getUserPromotion() != null){
            return getUserPromotion().getSaleInfo();
        }

        return null;
    }

    /**
     * Null unless hasProBanner holds, meaning the promotion exists and has a banner type.
     */
    public PromotionDTO.BannerAndPopupCtaType getBannerType(){
        PromotionDTO promotion = getUserPromotion();
        if(hasProBanner() && promotion != null){
            return promotion.getBannerType();
        }else{
            return null;
        }
    }

    public ProductInfoDTO getBestDealProduct() {
        if(this.getUserPromotion() != null){
            return this.getUserPromotion().getBestDealProduct();
        }

        return null;
    }

    /**
     * True only for a best-deal product that is not a subscription, the same condition that
     * switches titles to the lifetime CTA.
     */
    public boolean isLifetimeProduct(){
        return hasBestDealProduct() && !getBestDealProduct().isSubscription();
    }

    public boolean isSubscriptionCanceled(){
        return (getUserPayment() != null && getUserPayment().getSubscriptionStatus() != null && getUserPayment().getSubscriptionStatus() == UserPaymentDTO.SubscriptionStatus.CANCELED);
    }
    /**
     * After the null check the payment is read again through the full signed-in user chain, the
     * same path getUserPayment walks.
     */
    public boolean isUserCharged(){
        if(getUserPayment() != null){
            return app.getSignedInUser().getState().getPayment().isCharged();
        }

        return false;
    }

    public boolean isUserPro(){
        if(getUserPayment() != null){
            return app.getSignedInUser().getState().getPayment().isProStatus();
        }

        return false;
    }

    public boolean isDktMember(){
        if(app.getSignedInUser() != null) {
            return app.getSignedInUser().isDktMember();
        }else{
            return false;
        }
    }

    public boolean hasProBanner(){
        return getUserPromotion() != null && getUserPromotion().getBannerType() != null;
    }

    public boolean hasBestDealProduct(){
        return getUserPromotion() != null && getBestDealProduct() != null;
    }

    public Promise<ProfileDTO, RetrofitError, Object> refreshUser(){
        final Deferred<ProfileDTO, RetrofitError, Object> deferred = new DeferredObject<>();
        executeUserRefresh(deferred);
        deferred.promise();
        return deferred;
    }

    public String getPurchasedSubscriptionId(){
        if(getPurchasedSubscription() != null){
            return getPurchasedSubscription().getPlayStoreId();
        }

        return null;
    }

    public ProductInfoDTO getPurchasedSubscription(){
        if(getUserPayment() != null && getUserPayment().getProductInfo() != null){
            return getUserPayment().getProductInfo();
        }
        return  null;
    }

    /**
     * Only PRODUCT_WITH_TRIAL, NO_PRODUCT_WITH_TRIAL and PRO_POPUP_TITLE_WITH_TRIAL count as trial
     * mode; any other non-null CTA type stores false.
     */
    private boolean shouldBindShopScreenInTrialMode(){
        if(getCtaType() != null) {
            bindInTrialMode = getCtaType().equals(PromotionDTO.BannerAndPopupCtaType.PRODUCT_WITH_TRIAL) ||
                    getCtaType().equals(PromotionDTO.BannerAndPopupCtaType.NO_PRODUCT_WITH_TRIAL) ||
                    getCtaType().equals(PromotionDTO.BannerAndPopupCtaType.PRO_POPUP_TITLE_WITH_TRIAL);
        }
        // No CTA type and no earlier value means no trial mode
        return Boolean.TRUE.equals(bindInTrialMode);
    }

    /**
     * False when there is no promotion.
     */
    public boolean isMUserInManualSales() {
        return getUserPromotion() != null ? getUserPromotion().isUserInManualSale() : false;
    }
}
