/*
 * Completes AlreadyProUserView by injecting its app, sales flow manager and session manager and by
 * looking up its child views. Each constructor registers the view for view-change notice;
 * onFinishInflate inflates the layout once and fires that notice. onViewChanged then sets the
 * three view fields and calls init, so the title is set up before any bind call. The build
 * factories call onFinishInflate themselves, so a view created in code gets its layout just as one
 * inflated from XML does.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.dkt.SessionManager_;
import com.application.xeropan.shop.logic.SalesFlowManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlreadyProUserView_
  extends AlreadyProUserView
  implements HasViews, OnViewChangedListener
{
  /**
   * Guards against inflating the layout twice when onFinishInflate is called both by a build
   * factory and by the framework.
   */
  private boolean alreadyInflated_ = false;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public AlreadyProUserView_(Context context) {
    super(context);
    init_();
  }

  public AlreadyProUserView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public AlreadyProUserView_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public AlreadyProUserView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init_();
  }

  public static AlreadyProUserView build(Context context) {
    AlreadyProUserView_ instance = new AlreadyProUserView_(context);
    instance.onFinishInflate();
    return instance;
  }

  public static AlreadyProUserView build(Context context, AttributeSet attrs) {
    AlreadyProUserView_ instance = new AlreadyProUserView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static AlreadyProUserView build(Context context, AttributeSet attrs, int defStyleAttr) {
    AlreadyProUserView_ instance = new AlreadyProUserView_(context, attrs, defStyleAttr);
    instance.onFinishInflate();
    return instance;
  }

  public static AlreadyProUserView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    AlreadyProUserView_ instance = new AlreadyProUserView_(context, attrs, defStyleAttr, defStyleRes);
    instance.onFinishInflate();
    return instance;
  }

  private void init_() {
    // Swaps in this view's own notifier while registering, then restores the previous one, so this
    // view's listener is registered with its own notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    app = XeropanApplication_.getInstance();
    salesFlowManager = SalesFlowManager_.getInstance_(getContext());
    sessionManager = SessionManager_.getInstance_(getContext());
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public <T extends View> T internalFindViewById(int id) {
    return this.findViewById(id);
  }

  /**
   * The layout is inflated and the view fields are set before the parent's onFinishInflate runs.
   */
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      FrameLayout.inflate(getContext(), R.layout.view_already_pro_user, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  /**
   * All three fields are assigned before init runs, because init reads the title view.
   */
  public void onViewChanged(HasViews hasViews) {
    alreadyProUserTitle = hasViews.internalFindViewById(R.id.alreadyProUserTitle);
    alreadyProUserText = hasViews.internalFindViewById(R.id.alreadyProUserText);
    renewSubscriptionButton = hasViews.internalFindViewById(R.id.renewSubscriptionButton);
    init();
  }

  /**
   * Queues the parent's toast on the main thread, so the call returns before the toast is shown.
   */
  protected void showErrorToast() {
    UiThreadExecutor.runTask("", new Runnable() {
      public void run() {
        AlreadyProUserView_.super.showErrorToast();
      }
    }, 0);
  }
}
