/*
 * Supplies the SkillLevelsView layout and its title, skillsContainer and myResultXpExplanation
 * fields. The view's own notifier is set up at construction. When onFinishInflate first runs,
 * view_skill_levels is inflated into this view and onViewChanged binds the three fields by id, so
 * bind and the visibility setter work only after that. build creates the view in code and runs
 * that step at once.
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

public final class SkillLevelsView_
  extends SkillLevelsView
  implements HasViews, OnViewChangedListener
{

  private boolean alreadyInflated_ = false;

  /**
   * Created per instance, so notifications from this view reach only listeners registered during
   * its own init_.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public SkillLevelsView_(Context context) {
    super(context);
    init_();
  }

  public SkillLevelsView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public static SkillLevelsView build(Context context) {
    SkillLevelsView_ instance_ = new SkillLevelsView_(context);
    instance_.onFinishInflate();
    return instance_;
  }

  public static SkillLevelsView build(Context context, AttributeSet attrs) {
    SkillLevelsView_ instance_ = new SkillLevelsView_(context, attrs);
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
    return findViewById(id);
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), com.application.xeropan.R.layout.view_skill_levels, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    // The parent's onFinishInflate runs on every call, after the fields have been bound on the
    // first one.
    super.onFinishInflate();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    title = ((TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.title));
    skillsContainer = ((LinearLayout) hasViews.internalFindViewById(com.application.xeropan.R.id.skillsContainer));
    myResultXpExplanation = ((TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.myResultXpExplanation));
  }

}
