package com.application.xeropan.shop.view;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.SalesPopupOnScreenEvent;
import com.application.xeropan.core.event.ShowShopEvent;
import com.application.xeropan.models.dto.SaleInfoDTO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The full-screen popup announcing a sale. Its button opens the shop; without sale info the
 * layout's own texts stay.
 */
@EFragment(R.layout.fragment_sales_popup)
public class SalesPopupFragment extends DialogFragment {

    private static final String TAG = "SalesPopupFragment";

    @ViewById
    TextView saleTitle;
    @ViewById
    TextView saleMessage;

    private SaleInfoDTO saleInfo;

    public void bind(SaleInfoDTO saleInfo, FragmentManager fragmentManager) {
        this.saleInfo = saleInfo;
        // The island may already be covered by another screen (and stopped) when the sale comes.
        fragmentManager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }

    @AfterViews
    void init() {
        if (saleInfo != null) {
            saleTitle.setText(saleInfo.getTitle());
            saleMessage.setText(saleInfo.getMessage());
        }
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
