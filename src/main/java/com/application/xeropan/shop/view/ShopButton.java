/*
 * Abstract base for shop product buttons whose child views arrive through @ViewById fields. bind,
 * marked @UiThread, stores the callback, product and position, fills the three texts and replaces
 * the progress bar with the content. A tap on buttonRoot reaches the callback only after bind has
 * stored both the callback and the product. startShimming and stopShimming drive the shimmer
 * animation of the shimmer layout.
 */
package com.application.xeropan.shop.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.shop.model.BillingVM;
import com.facebook.shimmer.ShimmerFrameLayout;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * A product button of the shop: the product's period, its monthly price (for products longer than
 * a month) and its whole price. A progress bar shows until a product is bound; a tap reports the
 * product.
 */
public abstract class ShopButton extends FrameLayout {

    /**
     * The callback gets the tapped button itself, so one listener can tell several buttons apart,
     * along with the product and the position passed to bind.
     */
    public interface ShopButtonCallback {
        void onShopButtonClick(ShopButton button, BillingVM billingVM, int position);
    }

    @ViewById
    protected ShimmerFrameLayout shimmerLayout;
    @ViewById
    protected ViewGroup buttonRoot;
    @ViewById
    protected TextView buttonTitle;
    @ViewById
    protected TextView monthTitle;
    @ViewById
    protected View progressBar;
    @ViewById
    protected TextView simpleMonthTitle;

    /**
     * All three stay unset until bind; buttonClick checks the callback and the product so that
     * taps made earlier are ignored.
     */
    private ShopButtonCallback shopButtonCallback;
    private BillingVM billingVM;
    private int position;

    public ShopButton(Context context) {
        super(context);
    }

    public ShopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShopButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * @param firstButton the first button of the row, which holds the best deal; its root is
     *                    shown selected
     */
    @UiThread
    public void bind(ShopButtonCallback shopButtonCallback, BillingVM billingVM, int position, boolean firstButton) {
        this.shopButtonCallback = shopButtonCallback;
        this.billingVM = billingVM;
        this.position = position;
        // The period picks both the plural form and the number shown: for 12 the plural string for
        // 12 is formatted with 12.
        int monthPeriod = billingVM.getProductInfoDTO().getMonthPeriod();
        buttonTitle.setText(getResources().getQuantityString(R.plurals.shop_button_month_period, monthPeriod, monthPeriod));
        monthTitle.setText(billingVM.getFormattedMonthlyPrice());
        // For a one-month product the monthly line is hidden and only the whole price shows.
        monthTitle.setVisibility(monthPeriod > 1 ? VISIBLE : GONE);
        simpleMonthTitle.setText(billingVM.getFormattedWholePrice());
        // The progress bar stays visible from layout until the first bind; once hidden, it is not
        // shown again here.
        progressBar.setVisibility(GONE);
        // Only the button bound with firstButton true gets the selected state; a rebind with false
        // clears it.
        buttonRoot.setSelected(firstButton);
    }

    @Click(R.id.buttonRoot)
    void buttonClick() {
        // Both must be set, which happens only in bind, so taps made before binding do nothing.
        if (shopButtonCallback != null && billingVM != null) {
            shopButtonCallback.onShopButtonClick(this, billingVM, position);
        }
    }

    public void startShimming() {
        // Both shimmer methods assume the view fields are bound; they act on the shimmer layout
        // as-is.
        shimmerLayout.startShimmer();
    }

    public void stopShimming() {
        shimmerLayout.stopShimmer();
    }
}
