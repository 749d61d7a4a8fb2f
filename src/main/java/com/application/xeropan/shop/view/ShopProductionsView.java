/*
 * Vertical product list that inflates its layout and finds its three parts in every constructor.
 * bindIt rebuilds the rows from a list of products. Each row's click reads the listener field at
 * tap time, so the listener can be set before or after binding. The struck-through discounted
 * price and the trial hint are switched on and off separately from the rows. clear empties the
 * rows and drops the listener.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.shop.model.BillingVM;

import java.util.List;

/**
 * The shop's product list: one row per product with its period, whole price and monthly price.
 * A tap on a row reports the product. Under the list: the original price of a discounted product
 * (struck through) and, in trial mode, the hint that the trial can be cancelled.
 */
public class ShopProductionsView extends LinearLayout {

    public interface ShopProductionListener {
        void onProductionClicked(int position, BillingVM billingVM);
    }

    /**
     * Holds only product rows; bindIt and clear remove every child before refilling or emptying
     * it.
     */
    private ViewGroup productsContainer;
    private TextView discountedPrice;
    private View freeTrialCancelHint;
    /**
     * Read when a row is tapped, not when it is built; while it is null, taps do nothing.
     */
    private ShopProductionListener shopProductionListener;

    public ShopProductionsView(Context context) {
        super(context);
        init();
    }

    public ShopProductionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShopProductionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_shop_productions, this);
        productsContainer = findViewById(R.id.productsContainer);
        discountedPrice = findViewById(R.id.discountedPrice);
        freeTrialCancelHint = findViewById(R.id.freeTrialCancelHint);
        // The strike-through flag is added to the existing paint flags rather than replacing them,
        // and because it is set once here, it applies to every price set later.
        discountedPrice.setPaintFlags(discountedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void setShopProductionListener(ShopProductionListener shopProductionListener) {
        this.shopProductionListener = shopProductionListener;
    }

    public void bindIt(List<BillingVM> billingVMs) {
        // Clearing first means repeated calls replace the rows instead of appending, and an empty
        // list leaves no rows.
        productsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < billingVMs.size(); i++) {
            // Copied into a final local so each row's click handler reports its own index, e.g. 0
            // for the first product.
            final int position = i;
            final BillingVM billingVM = billingVMs.get(i);
            // The container is passed for layout parameters but the row is not attached yet, so
            // that the texts and click handler are set before addView.
            View row = inflater.inflate(R.layout.view_shop_production_item, productsContainer, false);
            // Same plural lookup as ShopButton: a period of 6 selects the plural form for 6 and
            // shows 6.
            int monthPeriod = billingVM.getProductInfoDTO().getMonthPeriod();
            ((TextView) row.findViewById(R.id.periodTitle)).setText(getResources().getQuantityString(R.plurals.shop_button_month_period, monthPeriod, monthPeriod));
            ((TextView) row.findViewById(R.id.price)).setText(billingVM.getFormattedWholePrice());
            ((TextView) row.findViewById(R.id.monthlyPrice)).setText(billingVM.getFormattedMonthlyPrice());
            row.setOnClickListener(v -> {
                if (shopProductionListener != null) {
                    shopProductionListener.onProductionClicked(position, billingVM);
                }
            });
            productsContainer.addView(row);
        }
    }

    /**
     * A null price hides the line.
     */
    public void setDiscountedProductPrice(String price) {
        discountedPrice.setText(price);
        // An empty string still shows the line, just with no text; only null hides it.
        discountedPrice.setVisibility(price != null ? VISIBLE : GONE);
    }

    public void setFreeTrialCancelHintVisibility(boolean visible) {
        freeTrialCancelHint.setVisibility(visible ? VISIBLE : GONE);
    }

    public void clear() {
        productsContainer.removeAllViews();
        // After clear, taps on rows built later are ignored until a new listener is set.
        shopProductionListener = null;
    }
}
