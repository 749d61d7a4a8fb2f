/*
 * Inflates view_bar_chart into a BarChartView and fills its title and barsContainer fields. Each
 * constructor registers this view with its own notifier. onFinishInflate inflates the layout once
 * and makes that notifier call onViewChanged, which looks up the fields by id. Use build() to
 * create the view in code, since only an inflater working from XML calls onFinishInflate by
 * itself.
 */
package com.application.xeropan.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BarChartView_
  extends BarChartView
  implements HasViews, OnViewChangedListener
{

  /**
   * Guards against inflating the layout a second time when onFinishInflate runs again.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public BarChartView_(Context context) {
    super(context);
    init_();
  }

  public BarChartView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public static BarChartView build(Context context) {
    BarChartView_ instance_ = new BarChartView_(context);
    instance_.onFinishInflate();
    return instance_;
  }

  public static BarChartView build(Context context, AttributeSet attrs) {
    BarChartView_ instance_ = new BarChartView_(context, attrs);
    instance_.onFinishInflate();
    return instance_;
  }

  private void init_() {
    // Swaps in this view's notifier just for the registration and then puts the previous one back,
    // so the listener lands only on this instance's notifier.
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
      inflate(getContext(), com.application.xeropan.R.layout.view_bar_chart, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    title = ((TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.title));
    barsContainer = ((LinearLayout) hasViews.internalFindViewById(com.application.xeropan.R.id.barsContainer));
  }

}
