package com.application.xeropan.shop.view;

import androidx.fragment.app.DialogFragment;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.ShowShopEvent;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * The dialog offering pro when the app is opened from a pro offer. Its button opens the shop.
 */
@EFragment(R.layout.fragment_open_with_pro_offer_dialog)
public class OpenWithProOfferDialogFragment extends DialogFragment {

    @Click(R.id.ctaButton)
    void ctaClicked() {
        ServiceBus.triggerEvent(new ShowShopEvent());
        dismissAllowingStateLoss();
    }

    @Click(R.id.closeButton)
    void closeClicked() {
        dismissAllowingStateLoss();
    }
}
