/*
 * Builds a MyResultsView with its content inflated from view_my_results and its five view fields
 * filled. Each constructor registers the view as a listener of its own OnViewChangedNotifier. The
 * first onFinishInflate inflates the layout into this view and notifies. onViewChanged then looks
 * up shimmerContainer and the four value texts by id. The static build methods call
 * onFinishInflate themselves, which a view created in code would otherwise never get.
 */
package com.application.xeropan.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyResultsView_
  extends MyResultsView
  implements HasViews, OnViewChangedListener
{

  /**
   * Set on the first onFinishInflate, so a repeated call skips inflation and does not add the
   * layout's children twice.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public MyResultsView_(Context context) {
    super(context);
    init_();
  }

  public MyResultsView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public static MyResultsView build(Context context) {
    MyResultsView_ instance_ = new MyResultsView_(context);
    instance_.onFinishInflate();
    return instance_;
  }

  public static MyResultsView build(Context context, AttributeSet attrs) {
    MyResultsView_ instance_ = new MyResultsView_(context, attrs);
    instance_.onFinishInflate();
    return instance_;
  }

  private void init_() {
    OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier_);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Searches this view's own tree, which holds the inflated layout, for the lookups in
    // onViewChanged.
    return findViewById(id);
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), com.application.xeropan.R.layout.view_my_results, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A field stays null if the layout has no view of that id.
    shimmerContainer = ((ShimmerFrameLayout) hasViews.internalFindViewById(com.application.xeropan.R.id.shimmerContainer));
    scoreValue = ((TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.scoreValue));
    starsValue = ((TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.starsValue));
    activeExpressionsValue = ((TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.activeExpressionsValue));
    passiveExpressionsValue = ((TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.passiveExpressionsValue));
  }

}
