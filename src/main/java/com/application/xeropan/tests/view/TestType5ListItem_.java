/*
 * Builds a TestType5ListItem and sets its answer view after the layout is in place. Each
 * constructor registers the item with its own notifier through init_. build then calls
 * onFinishInflate, which inflates the option layout into the item and notifies that notifier. The
 * notifier calls onViewChanged, which looks up answer.
 */
package com.application.xeropan.tests.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TestType5ListItem_
  extends TestType5ListItem
  implements HasViews, OnViewChangedListener
{

  /**
   * Guards against inflating twice, so a second onFinishInflate call, from build or from the view
   * system after XML inflation, adds nothing.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public TestType5ListItem_(Context context) {
    super(context);
    init_();
  }

  public TestType5ListItem_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public static TestType5ListItem build(Context context) {
    TestType5ListItem_ instance_ = new TestType5ListItem_(context);
    instance_.onFinishInflate();
    return instance_;
  }

  public static TestType5ListItem build(Context context, AttributeSet attrs) {
    TestType5ListItem_ instance_ = new TestType5ListItem_(context, attrs);
    instance_.onFinishInflate();
    return instance_;
  }

  private void init_() {
    // The item's own notifier is made current only while registering, so only this item listens to
    // it, and then the previous notifier is restored.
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
      inflate(getContext(), com.application.xeropan.R.layout.view_test_type_5_list_item, this);
      // Notified after inflating, so onViewChanged can find the answer view inside the new layout.
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    answer = ((TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.answer));
  }

}
