/*
 * Subclass of SocialReferenceView that inflates view_social_reference into itself, looks up the
 * two pagers, the two page indicators and the support-email text by id, and then calls the
 * parent's init. Each constructor registers this instance with its own OnViewChangedNotifier. The
 * inflation and lookup happen only on the first onFinishInflate, which the framework calls after
 * XML inflation or a static build method calls directly. Until then the parent's view fields are
 * null.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public final class SocialReferenceView_
  extends SocialReferenceView
  implements HasViews, OnViewChangedListener
{

  /**
   * Guards onFinishInflate so the layout is added and the fields are assigned once, even when both
   * the framework and a build method call it.
   */
  private boolean alreadyInflated_ = false;

  /**
   * Per-instance notifier whose only registered listener is this view; onFinishInflate fires it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public SocialReferenceView_(Context context) {
    super(context);
    init_();
  }

  public SocialReferenceView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  /**
   * Creates the view from code: there is no XML inflater to call onFinishInflate, so it runs here
   * and the returned view already has its children and fields.
   */
  public static SocialReferenceView build(Context context, AttributeSet attrs) {
    SocialReferenceView_ instance_ = new SocialReferenceView_(context, attrs);
    instance_.onFinishInflate();
    return instance_;
  }

  public SocialReferenceView_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public static SocialReferenceView build(Context context, AttributeSet attrs, int defStyleAttr) {
    SocialReferenceView_ instance_ = new SocialReferenceView_(context, attrs, defStyleAttr);
    instance_.onFinishInflate();
    return instance_;
  }

  public SocialReferenceView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init_();
  }

  public static SocialReferenceView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    SocialReferenceView_ instance_ = new SocialReferenceView_(context, attrs, defStyleAttr, defStyleRes);
    instance_.onFinishInflate();
    return instance_;
  }

  private void init_() {
    // Makes this instance's notifier the current static one so the registration attaches to it,
    // then restores the previous notifier so other views keep theirs.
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
      // Adds the layout's children directly under this view as parent.
      FrameLayout.inflate(getContext(), com.application.xeropan.R.layout.view_social_reference, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  public static SocialReferenceView build(Context context) {
    SocialReferenceView_ instance_ = new SocialReferenceView_(context);
    instance_.onFinishInflate();
    return instance_;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Every field is assigned before init runs, so the parent's init can use them; a layout whose
    // view types differ from these casts throws ClassCastException here.
    sciencePager = ((WrapAutoSwipeViewPager) hasViews.internalFindViewById(com.application.xeropan.R.id.sciencePager));
    studentsPager = ((WrapAutoSwipeViewPager) hasViews.internalFindViewById(com.application.xeropan.R.id.studentsPager));
    scienceIndicator = ((ScrollingPagerIndicator) hasViews.internalFindViewById(com.application.xeropan.R.id.scienceIndicator));
    studentsIndicator = ((ScrollingPagerIndicator) hasViews.internalFindViewById(com.application.xeropan.R.id.studentsIndicator));
    socialReferenceSupportEmail = ((TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.socialReferenceSupportEmail));
    init();
  }

}
