/*
 * Subclass of StarsView that inflates view_stars into itself, looks up the container and the three
 * star images by id, and then calls the parent's init, which applies any pending bind. Each
 * constructor registers this instance with its own OnViewChangedNotifier. The inflation and lookup
 * happen only on the first onFinishInflate, which the framework calls after XML inflation or a
 * static build method calls directly.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StarsView_
  extends StarsView
  implements HasViews, OnViewChangedListener
{

  /**
   * Ensures the layout is inflated and the fields are set once, even when both the framework and a
   * build method call onFinishInflate.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public StarsView_(Context context) {
    super(context);
    init_();
  }

  public StarsView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  /**
   * Creates the view from code and runs onFinishInflate immediately, so the returned view is
   * inflated and a bind on it takes effect at once.
   */
  public static StarsView build(Context context, AttributeSet attrs) {
    StarsView_ instance_ = new StarsView_(context, attrs);
    instance_.onFinishInflate();
    return instance_;
  }

  public StarsView_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public static StarsView build(Context context, AttributeSet attrs, int defStyleAttr) {
    StarsView_ instance_ = new StarsView_(context, attrs, defStyleAttr);
    instance_.onFinishInflate();
    return instance_;
  }

  public StarsView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init_();
  }

  public static StarsView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    StarsView_ instance_ = new StarsView_(context, attrs, defStyleAttr, defStyleRes);
    instance_.onFinishInflate();
    return instance_;
  }

  private void init_() {
    // Temporarily makes this instance's notifier the current one so the registration attaches to
    // it, then restores the previous notifier.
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
      inflate(getContext(), com.application.xeropan.R.layout.view_stars, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  public static StarsView build(Context context) {
    StarsView_ instance_ = new StarsView_(context);
    instance_.onFinishInflate();
    return instance_;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    starContainer = ((LinearLayout) hasViews.internalFindViewById(com.application.xeropan.R.id.starContainer));
    star1 = ((ImageView) hasViews.internalFindViewById(com.application.xeropan.R.id.star1));
    star2 = ((ImageView) hasViews.internalFindViewById(com.application.xeropan.R.id.star2));
    star3 = ((ImageView) hasViews.internalFindViewById(com.application.xeropan.R.id.star3));
    // init runs last so that a bind it replays finds all four fields set.
    init();
  }

}
