/*
 * Completes BaseShopButton by inflating the shop button layout, finding its six child views and
 * wiring the root's click to buttonClick. It follows the same sequence as the other views: the
 * constructors register for view-change notice, onFinishInflate inflates once and fires it, and
 * onViewChanged sets the fields. bind is queued on the main thread, so callers on any thread can
 * pass the callback, billing data, popularity and light flag, and the view updates afterwards.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.application.xeropan.R;
import com.application.xeropan.shop.model.BillingVM;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseShopButton_
  extends BaseShopButton
  implements HasViews, OnViewChangedListener
{
  /**
   * Set on first inflation so that a second onFinishInflate call, from build and then from the
   * framework, does not add the layout again.
   */
  private boolean alreadyInflated_ = false;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public BaseShopButton_(Context context)
  {
    super(context);
    init_();
  }

  public BaseShopButton_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public BaseShopButton_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public BaseShopButton_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init_();
  }

  public static BaseShopButton build(Context context) {
    BaseShopButton_ instance = new BaseShopButton_(context);
    instance.onFinishInflate();
    return instance;
  }

  public static BaseShopButton build(Context context, AttributeSet attrs) {
    BaseShopButton_ instance = new BaseShopButton_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static BaseShopButton build(Context context, AttributeSet attrs, int defStyleAttr) {
    BaseShopButton_ instance = new BaseShopButton_(context, attrs, defStyleAttr);
    instance.onFinishInflate();
    return instance;
  }

  public static BaseShopButton build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    BaseShopButton_ instance = new BaseShopButton_(context, attrs, defStyleAttr, defStyleRes);
    instance.onFinishInflate();
    return instance;
  }

  /**
   * No beans are injected here; the swap only makes sure the listener is registered with this
   * button's own notifier.
   */
  private void init_() {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  /**
   * Returns at once; the parent's bind runs later on the main thread with the same four arguments,
   * so the view does not change before this call returns.
   */
  public void bind(ShopButton.ShopButtonCallback shopButtonCallback, BillingVM billingVM, int itemPopularity, boolean lightButton)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run() {
        BaseShopButton_.super.bind(shopButtonCallback, billingVM, itemPopularity, lightButton);
      }
    }, 0);
  }

  public <T extends View> T internalFindViewById(int id) {
    return this.findViewById(id);
  }

  /**
   * Inflates into this FrameLayout and then notifies, which fills the view fields before the
   * parent's onFinishInflate runs.
   */
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      FrameLayout.inflate(getContext(), R.layout.view_shop_button, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  public void onViewChanged(HasViews hasViews) {
    shimmerLayout = hasViews.internalFindViewById(R.id.shimmerLayout);
    buttonRoot = hasViews.internalFindViewById(R.id.buttonRoot);
    buttonTitle = hasViews.internalFindViewById(R.id.buttonTitle);
    monthTitle = hasViews.internalFindViewById(R.id.monthTitle);
    progressBar = hasViews.internalFindViewById(R.id.progressBar);
    simpleMonthTitle = hasViews.internalFindViewById(R.id.simpleMonthTitle);
    // Reads the field once into a local, so the null check and the listener both use the same
    // view; if the layout has no buttonRoot, no click is wired.
    ViewGroup buttonRoot = this.buttonRoot;
    if (buttonRoot != null) {
      buttonRoot.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          // Every tap on the root goes to the parent's buttonClick, which holds the purchase
          // handling for this button.
          BaseShopButton_.this.buttonClick();
        }
      });
    }
  }
}
