/*
 * Static helpers that pick fine-print strings. One is a loading text chosen from the sales flow
 * state. The other is a final text formatted with the price for a subscription of a given length.
 */
package com.application.xeropan.shop.helper;

import android.content.Context;
import android.content.res.Resources;

import com.application.xeropan.R;
import com.application.xeropan.shop.logic.SalesFlowManager;

public class FinePrintHelper {

    private FinePrintHelper() {}

    public static String getFinePrintLoadingText(Context context, SalesFlowManager salesFlowManager) {
        return getFinePrintLoadingText(context, salesFlowManager, false);
    }

    /***
     * @param context
     * @param trialEnabled
     * @param price
     * @param monthPeriod subscription length in months
     */
    public static String getFinePrintText(Context context, boolean trialEnabled, String price, int monthPeriod) {
        // A null context gives an empty string rather than an exception.
        return context != null ? getFinePrintText(context.getResources(), trialEnabled, price, monthPeriod) : "";
    }

    public static String getFinePrintLoadingText(Context context, SalesFlowManager salesFlowManager, boolean magicMany) {
        // With magicMany set, no loading text is returned at all.
        if (magicMany) {
            return null;
        } else {
            // A best-deal product that is not a subscription gets the lifetime fine print,
            // whatever the trial mode.
            if (salesFlowManager.hasBestDealProduct() && !salesFlowManager.getBestDealProduct().isSubscription()) {
                return context.getResources().getString(R.string.lifetime_product_fine_print);
            }
            return salesFlowManager.bindShopScreenInTrialMode() ? context.getString(R.string.trial_fine_print_loading) : context.getString(R.string.after_trial_fine_print_loading);
        }
    }

    public static String getFinePrintText(Resources resources, boolean trialEnabled, String price, int monthPeriod) {
        if (resources != null) {
            final String defaultText = resources.getString(R.string.pro_popup_and_banner_title_no_product_without_trial);
            // Without a price, whether null or empty, the default text is used instead of a
            // formatted one.
            if (price == null || price.isEmpty()) {
                return defaultText;
            }
            // Only 1, 3, 6 and 12 months have their own strings. For example, monthPeriod 12 with
            // trialEnabled false formats fine_print_no_trial_12_month_period with the price, while
            // 24 falls back to the default text.
            switch (monthPeriod) {
                case 1:
                    return trialEnabled ? resources.getString(R.string.fine_print_trial_1_month_period, price) : resources.getString(R.string.fine_print_no_trial_1_month_period, price);
                case 3:
                    return trialEnabled ? resources.getString(R.string.fine_print_trial_3_month_period, price) : resources.getString(R.string.fine_print_no_trial_3_month_period, price);
                case 6:
                    return trialEnabled ? resources.getString(R.string.fine_print_trial_6_month_period, price) : resources.getString(R.string.fine_print_no_trial_6_month_period, price);
                case 12:
                    return trialEnabled ? resources.getString(R.string.fine_print_trial_12_month_period, price) : resources.getString(R.string.fine_print_no_trial_12_month_period, price);
                default:
                    return defaultText;
            }
        } else {
            // A null Resources yields an empty string, matching the Context overload.
            return "";
        }
    }
}
