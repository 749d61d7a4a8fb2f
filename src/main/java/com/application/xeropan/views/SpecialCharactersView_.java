/*
 * Subclass of SpecialCharactersView that inflates special_characters_view into itself, binds the
 * root, icon and container fields by id, and then runs the parent's init. Each constructor
 * registers this instance with its own OnViewChangedNotifier and sets specialCharactersProvider
 * from SpecialCharactersProvider_.getInstance_, so the provider exists before inflation. Inflation
 * and lookup run only on the first onFinishInflate, which the framework calls after XML inflation
 * or a static build method calls directly, so the parent's bind has to come after it.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.modules.SpecialCharactersProvider_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpecialCharactersView_
  extends SpecialCharactersView
  implements HasViews, OnViewChangedListener
{

  /**
   * Ensures the layout is inflated and the fields are set only once, even if onFinishInflate is
   * called twice.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public SpecialCharactersView_(Context context) {
    super(context);
    init_();
  }

  public SpecialCharactersView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  /**
   * Builds the view from code and runs onFinishInflate at once, since no inflater will call it, so
   * bind can be called on the returned view.
   */
  public static SpecialCharactersView build(Context context, AttributeSet attrs) {
    SpecialCharactersView_ instance_ = new SpecialCharactersView_(context, attrs);
    instance_.onFinishInflate();
    return instance_;
  }

  public SpecialCharactersView_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public static SpecialCharactersView build(Context context, AttributeSet attrs, int defStyleAttr) {
    SpecialCharactersView_ instance_ = new SpecialCharactersView_(context, attrs, defStyleAttr);
    instance_.onFinishInflate();
    return instance_;
  }

  private void init_() {
    OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The provider is set while this instance's notifier is current, so it is available from
    // construction onward, ahead of inflation.
    specialCharactersProvider = SpecialCharactersProvider_.getInstance_(getContext());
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
      inflate(getContext(), com.application.xeropan.R.layout.special_characters_view, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  public static SpecialCharactersView build(Context context) {
    SpecialCharactersView_ instance_ = new SpecialCharactersView_(context);
    instance_.onFinishInflate();
    return instance_;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // All three fields are set before init, which puts a listener on specialCharacterUppercaseIcon
    // and therefore needs that id in the layout.
    specialCharactersRoot = ((ConstraintLayout) hasViews.internalFindViewById(com.application.xeropan.R.id.specialCharactersRoot));
    specialCharacterUppercaseIcon = ((ImageView) hasViews.internalFindViewById(com.application.xeropan.R.id.specialCharacterUppercaseIcon));
    specialCharactersContainer = ((LinearLayout) hasViews.internalFindViewById(com.application.xeropan.R.id.specialCharactersContainer));
    init();
  }

}
