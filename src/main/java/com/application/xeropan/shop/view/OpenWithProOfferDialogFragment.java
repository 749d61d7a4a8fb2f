package com.application.xeropan.shop.view;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.SalesPopupOnScreenEvent;
import com.application.xeropan.core.event.ShowShopEvent;
import com.application.xeropan.models.dto.SaleInfoDTO;
import com.application.xeropan.shop.logic.SalesFlowManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The dialog of an extra pro offer: the title and message of the offer the user holds. Its
 * button opens the shop.
 */
@EFragment(R.layout.fragment_open_with_pro_offer_dialog)
public class OpenWithProOfferDialogFragment extends DialogFragment {

    @Bean
    SalesFlowManager salesFlowManager;

    @ViewById
    TextView offerTitle;
    @ViewById
    TextView offerMessage;

    @AfterViews
    void init() {
        SaleInfoDTO saleInfo = salesFlowManager.getSaleInfo();
        if (saleInfo != null) {
            offerTitle.setText(saleInfo.getTitle());
            offerMessage.setText(saleInfo.getMessage());
        }
        // The island waits with its next popup until this offer is on screen.
        ServiceBus.triggerEvent(new SalesPopupOnScreenEvent());
    }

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
