package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.shop.model.BillingVM;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The pro offer under the "level jump without test" popup: a button that buys the offered
 * product.
 */
@EViewGroup(R.layout.view_level_jump_no_test_pop_up)
public class LevelJumpNoTestPopUpView extends LinearLayout {

    @ViewById
    UxMainButtonView ctaButton;

    public LevelJumpNoTestPopUpView(Context context) {
        super(context);
    }

    public LevelJumpNoTestPopUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With a product the button starts its purchase flow; without one (the title is then an
     * error text) the button stays disabled.
     */
    public void setCtaTitle(BillingVM billingVM, String title) {
        if (billingVM != null) {
            ctaButton.bind(title, v -> ((XActivity) getContext()).getShopFragment().getBaseSubscriptionComponent().startPurchaseFlow(billingVM));
            ctaButton.enableButton();
        } else {
            ctaButton.bind(title, null);
            ctaButton.disableButton(true);
        }
    }
}
