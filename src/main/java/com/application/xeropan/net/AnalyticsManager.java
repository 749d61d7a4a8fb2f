/*
 * Sends analytics. trackEvent and trackIap send a named event through the Tracker, and
 * logCustomNonFatalError records an error message with Firebase Crashlytics. Call-to-action events
 * are enum constants whose category, action and label are set through chainable setters and folded
 * into the event name when it is sent.
 */
package com.application.xeropan.net;

import com.android.billingclient.api.SkuDetails;
import com.application.xeropan.error.RecordableError;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.models.dto.SubscriptionPurchaseDTO;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kochava.base.Tracker;

import org.androidannotations.annotations.EBean;

/**
 * The app's analytics facade: events go to the attribution tracker by name, non-fatal errors to
 * the crash log.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AnalyticsManager {

    /**
     * A call-to-action event. Category, action and label are set just before tracking, and as
     * the constants are shared, each setting stays until it is replaced.
     */
    public enum CTAEvent {
        ACCEPT_MARKETING,
        CHANGE_LANGUAGE,
        CHOOSE_LANGUAGE,
        CHOOSE_LANGUAGE_PROFILE,
        CHOOSE_LANGUAGE_SETTINGS_LEARN,
        CHOOSE_LANGUAGE_SETTINGS_MOTHER,
        CLASSROOM_JOIN,
        CLASSROOM_JOIN_CLASS,
        DECLINE_MARKETING,
        DELETE_PROFILE,
        ERROR_REPORT,
        GOAL_SELECT,
        GRACE_PERIOD,
        LEARN_OTHER_LANGUAGE,
        LESSON_SHARE_CONTENT,
        LETSGO,
        LEVEL_SELECT,
        MANUAL_BANNER_APPEARS,
        MANUAL_BANNER_CLICK,
        ONBOARDING_SALES_CONTINUE_WITH_FREE,
        ONBOARDING_SALES_SKIP,
        ONBOARDING_SALES_START_TRIAL,
        PLACEMENT_TEST_CLICK,
        PLACEMENT_TEST_END,
        PLACEMENT_TEST_START,
        PLAN_IN_CART,
        PRO_BANNER,
        PRO_BANNER_APPEARS,
        PRO_BANNER_TIMER,
        PRO_LEVEL_UP,
        PRO_POPUP,
        PURCHASE_CANCELLATION_POPUP,
        RE_SUBSCRIPTION,
        SETTINGS_CHANGED,
        SET_LEVEL,
        SKIP_INTRO,
        SOCIAL_REF_ON_SCREEN,
        SPECIAL_OFFER,
        START_BASIC,
        START_CATALOG,
        START_GRAMMAR,
        START_INTRO,
        START_SPEAK_BOT,
        START_WORD_LEARNER,
        SUCCESSFUL_PRO_PURCHASE,
        SWITCH_LEVEL,
        TIMER_CLICK,
        TOC_DECLINE,
        TRIAL_SUBSCRIPTION;

        private String category;
        private String action;
        private String label;

        /**
         * Each setter stores its value on the shared constant and returns it, so a call reads
         * trackEvent(CTAEvent.PRO_BANNER.setLabel("Top banner")). Passing null removes that part
         * from the name.
         */
        public CTAEvent setCategory(String category) {
            this.category = category;
            return this;
        }

        public CTAEvent setAction(String action) {
            this.action = action;
            return this;
        }

        public CTAEvent setLabel(String label) {
            this.label = label;
            return this;
        }

        /**
         * The event name with the parts that are set, e.g. "PRO_BANNER/label=Top banner".
         */
        String getTrackingName() {
            // Starts from the constant's name and adds each part only when it is not null, in the
            // fixed order category, action, label. For example, PRO_BANNER with category "Home",
            // action "tap" and no label gives "PRO_BANNER/category=Home/action=tap".
            StringBuilder name = new StringBuilder(name());
            if (category != null) {
                name.append("/category=").append(category);
            }
            if (action != null) {
                name.append("/action=").append(action);
            }
            if (label != null) {
                name.append("/label=").append(label);
            }
            return name.toString();
        }
    }

    /**
     * The name is built when the event is sent, so it includes every part still set on the
     * constant, including parts set by an earlier caller.
     */
    public void trackEvent(CTAEvent event) {
        Tracker.sendEvent(new Tracker.Event(event.getTrackingName()));
    }

    /**
     * Reports a completed in-app purchase under the product's analytics key.
     */
    public void trackIap(ProductInfoDTO productInfo, SkuDetails skuDetails, SubscriptionPurchaseDTO subscriptionPurchase) {
        // The event name is "IAP/product=" plus the product's analytic key, so a key of "monthly"
        // gives "IAP/product=monthly".
        Tracker.sendEvent(new Tracker.Event("IAP/product=" + productInfo.getAnalyticKey()));
    }

    public void logCustomNonFatalError(RecordableError error) {
        // The message goes into a new Exception, so Crashlytics records a non-fatal error with the
        // stack trace of this method's call.
        FirebaseCrashlytics.getInstance().recordException(new Exception(error.getErrorMessage()));
    }
}
