/*
 * Inflates the certificate layout into the view and looks up its container, whether the view is
 * built in code through build or inflated from XML. The constructors register the view with a
 * notifier of its own. onFinishInflate inflates the layout once and fires that notifier, whose
 * onViewChanged call sets certContainer.
 */
package com.application.xeropan.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyCertView_
  extends MyCertView
  implements HasViews, OnViewChangedListener
{

  /**
   * Keeps the layout from being inflated into the view a second time if onFinishInflate runs
   * again.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public MyCertView_(Context context) {
    super(context);
    init_();
  }

  public MyCertView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  /**
   * A view made in code is not inflated by the framework, so onFinishInflate is called here to
   * inflate it and set certContainer before any bind.
   */
  public static MyCertView build(Context context) {
    MyCertView_ instance_ = new MyCertView_(context);
    instance_.onFinishInflate();
    return instance_;
  }

  public static MyCertView build(Context context, AttributeSet attrs) {
    MyCertView_ instance_ = new MyCertView_(context, attrs);
    instance_.onFinishInflate();
    return instance_;
  }

  private void init_() {
    // Swapping this view's notifier in and then back means the listener goes onto that notifier
    // only, and the notifier that was current before stays in place.
    OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier_);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), com.application.xeropan.R.layout.view_my_cert, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Before this runs, certContainer is null and bind cannot work.
    certContainer = ((LinearLayout) hasViews.internalFindViewById(com.application.xeropan.R.id.certContainer));
  }

}
