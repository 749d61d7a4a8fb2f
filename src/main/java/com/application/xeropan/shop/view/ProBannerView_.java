/*
 * Custom view subclass whose four constructors all run init_, which injects the application and
 * the sales flow manager and registers the view as a listener on its own notifier. onFinishInflate
 * is called by the framework after XML inflation or directly by build for views made in code. It
 * inflates view_pro_banner into this view once and notifies, and onViewChanged then binds ten
 * child views and calls init(). Because the dependencies are set in the constructor, they exist
 * before init() runs. The countdown and the height change are overridden only to hand the parent's
 * implementation to the UI thread.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.shop.logic.SalesFlowManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates the layout, binds the view fields and dependencies, and keeps the
 * countdown and the height animation on the UI thread.
 */
public final class ProBannerView_
  extends ProBannerView
  implements HasViews, OnViewChangedListener
{
  /**
   * Guards against a second call to onFinishInflate, which would otherwise add a second copy of
   * the layout's children.
   */
  private boolean alreadyInflated_ = false;
  /**
   * Each banner has its own notifier, so only this view's onViewChanged fires when it inflates.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public ProBannerView_(Context context) {
    super(context);
    init_();
  }

  public ProBannerView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public ProBannerView_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public ProBannerView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init_();
  }

  /**
   * A view made in code never goes through XML inflation, so onFinishInflate is called here to
   * inflate and bind it before it is returned.
   */
  public static ProBannerView build(Context context) {
    ProBannerView_ instance = new ProBannerView_(context);
    instance.onFinishInflate();
    return instance;
  }

  private void init_() {
    // The static register call adds the listener to whichever notifier is current, so this view's
    // notifier is made current first and the previous one is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Both fields are set in the constructor, before onFinishInflate, so init() can already use
    // them.
    app = XeropanApplication_.getInstance();
    salesFlowManager = SalesFlowManager_.getInstance_(getContext());
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public <T extends View> T internalFindViewById(int id) {
    // Searches this view's own hierarchy, which holds the children inflated from the layout.
    return this.findViewById(id);
  }

  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      // With this view as the root, the layout's views are attached as children of the banner.
      FrameLayout.inflate(getContext(), R.layout.view_pro_banner, this);
      // Triggers onViewChanged, which binds the fields and runs init().
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    // The parent's onFinishInflate still runs on a repeated call, even though the inflation is
    // skipped.
    super.onFinishInflate();
  }

  public void onViewChanged(HasViews hasViews) {
    bannerIcon = hasViews.internalFindViewById(R.id.bannerIcon);
    bannerText = hasViews.internalFindViewById(R.id.bannerText);
    bannerSecondaryText = hasViews.internalFindViewById(R.id.bannerSecondaryText);
    shadow = hasViews.internalFindViewById(R.id.shadow);
    notchContainer = hasViews.internalFindViewById(R.id.notchContainer);
    progressBar = hasViews.internalFindViewById(R.id.progressBar);
    root = hasViews.internalFindViewById(R.id.root);
    remainingTimeCounter = hasViews.internalFindViewById(R.id.remainingTimeCounter);
    textContainer = hasViews.internalFindViewById(R.id.textContainer);
    bannerButton = hasViews.internalFindViewById(R.id.bannerButton);
    // Runs only after all ten fields are assigned; any field whose id is missing from the layout
    // stays null.
    init();
  }

  protected void countDown(final long timeLeft, final XActivity activity) {
    // The parent's countDown is wrapped in a task for the UI thread with zero delay, so callers
    // may start the countdown from any thread.
    UiThreadExecutor.runTask("", new Runnable() {
      public void run() {
        // ProBannerView_.super targets the parent's method. Calling this override again would only
        // post another task and never reach the real work.
        ProBannerView_.super.countDown(timeLeft, activity);
      }
    }, 0);
  }

  protected void setProBannerVisibility(final int fromHeight, final int toHeight) {
    UiThreadExecutor.runTask("", new Runnable() {
      public void run() {
        // As with countDown, this goes to the parent's implementation, which runs on the UI thread
        // with the two heights captured as final values.
        ProBannerView_.super.setProBannerVisibility(fromHeight, toHeight);
      }
    }, 0);
  }
}
