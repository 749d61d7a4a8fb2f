/*
 * Builds on the test fragment so that, when it is created, it loads the application, resource and
 * audio singletons, the shared correct-answer titles and the "test" argument. After the view
 * exists, it binds the child views, wires the check and next buttons, and then calls initBase and
 * after that init. Binding depends on an OnViewChangedNotifier that is made the current one during
 * onCreate, when this object registers as its listener. Most UI-changing overrides post the
 * superclass call to the UI thread with zero delay.
 */
package com.application.xeropan.tests.fragments;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.ResourceManager_;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.core.XWebView;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.Content.ContentAudio;
import com.application.xeropan.views.TestCorrectionView;
import com.application.xeropan.views.TestDescription;
import com.application.xeropan.views.input.InputView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TestType28_
  extends TestType28
  implements BeanHolder, HasViews, OnViewChangedListener
{

  public static final String TEST_ARG = "test";
  /**
   * This notifier belongs to this fragment alone; it gathers the listeners registered while it is
   * current and is fired from onViewCreated.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Set in onCreateView and cleared in onDestroyView, and while it is null internalFindViewById
   * returns null for every id.
   */
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Must come before init_, since the static registration inside init_ attaches this object to
    // whichever notifier is current at that moment.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Restoring the previous notifier stops later registrations elsewhere from being tied to this
    // fragment.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  /**
   * Needs an attached activity, because getActivity() is dereferenced immediately.
   */
  private void init_(Bundle savedInstanceState) {
    Resources resources_ = getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // This is a static field on TestFragment, so the array is shared by all test fragments and
    // reloaded on each creation.
    TestFragment.correctAnswerTitles = resources_.getStringArray(R.array.test_correction_popup_view_right_answers);
    // Arguments are read before super.onCreate so the parent can already use the test field there.
    injectFragmentArguments_();
    app = XeropanApplication_.getInstance();
    resourceManager = ResourceManager_.getInstance_(getActivity());
    audioManager = XAudioManager_.getInstance_(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The parent's view takes priority, and the layout is inflated only as a fallback, without
    // attaching it to the container.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_fill_the_gap_typing_test, container, false);
    }
    return contentView_;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged after the parent's onViewCreated, so the parent method cannot yet use
    // the bound fields.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Drops every view reference so a fragment that outlives its view, for example on the back
   * stack, does not keep the old views. They are rebound with the next view.
   */
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    webView = null;
    fillTheGapTypingRoot = null;
    checker = null;
    testDescription = null;
    contentAudio = null;
    testCorrectionView = null;
    audio = null;
    testContentContainer = null;
    messageInputLayout = null;
    nextBtn = null;
    nextBtnTopSpace = null;
  }

  public static TestType28_.FragmentBuilder_ builder() {
    return new TestType28_.FragmentBuilder_();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    if (contentView_ == null) {
      return null;
    }
    // Unchecked generic cast; a type mismatch surfaces as a ClassCastException at the caller's
    // assignment.
    return (T) contentView_.findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each lookup may return null when the id is absent, and the field then stays null.
    webView = ((XWebView) hasViews.internalFindViewById(R.id.webView));
    fillTheGapTypingRoot = ((ConstraintLayout) hasViews.internalFindViewById(R.id.fillTheGapTypingRoot));
    checker = ((Checker) hasViews.internalFindViewById(R.id.checker));
    testDescription = ((TestDescription) hasViews.internalFindViewById(R.id.testDescription));
    contentAudio = ((ContentAudio) hasViews.internalFindViewById(R.id.contentAudio));
    testCorrectionView = ((TestCorrectionView) hasViews.internalFindViewById(R.id.testCorrectionView));
    audio = ((RelativeLayout) hasViews.internalFindViewById(R.id.audio));
    testContentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.testContentContainer));
    messageInputLayout = ((InputView) hasViews.internalFindViewById(R.id.messageInputLayout));
    nextBtn = ((ConstraintLayout) hasViews.internalFindViewById(R.id.nextBtn));
    nextBtnTopSpace = ((Space) hasViews.internalFindViewById(R.id.nextBtnTopSpace));
    {
      // The listener is attached only when the checker view is present.
      View view = hasViews.internalFindViewById(R.id.checker);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            TestType28_.this.checkClicked();
          }

        }
        );
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.nextBtn);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            TestType28_.this.nextClicked();
          }

        }
        );
      }
    }
    // The order matters: initBase runs before init, and both run only after every view and
    // listener is in place.
    initBase();
    init();
  }

  public static class FragmentBuilder_
    extends FragmentBuilder<TestType28_.FragmentBuilder_, TestType28>
  {


    @Override
    public TestType28 build() {
      // Creating this subclass, not the parent, is what triggers the injection and view binding.
      TestType28_ fragment_ = new TestType28_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public TestType28_.FragmentBuilder_ test(TestDTO test) {
      // Uses the same "test" key that injectFragmentArguments_ reads.
      args.putSerializable("test", test);
      return this;
    }

  }

  @Override
  public void hideCorrectAnswerPopup() {
    // Posted to the UI thread with zero delay under an empty id, so the caller returns without
    // waiting for the popup change.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType28_.super.hideCorrectAnswerPopup();
      }

    }
    , 0);
  }

  @Override
  public void showCorrectAnswerPopup(final boolean withAnimation) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType28_.super.showCorrectAnswerPopup(withAnimation);
      }

    }
    , 0);
  }

  @Override
  protected void enableCheckIfNeeded() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType28_.super.enableCheckIfNeeded();
      }

    }
    , 0);
  }

  /**
   * gapId is captured as final and passed unchanged once the posted task runs.
   */
  @Override
  protected void onLoadAnswerToInput(final String gapId) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType28_.super.onLoadAnswerToInput(gapId);
      }

    }
    , 0);
  }

  /**
   * Because it is deferred, any state that checkTest sets is visible only after the UI thread has
   * run the task.
   */
  @Override
  protected void checkTest() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType28_.super.checkTest();
      }

    }
    , 0);
  }

  @Override
  protected void setTextToInputAndEnable(final String answer) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType28_.super.setTextToInputAndEnable(answer);
      }

    }
    , 0);
  }

  @Override
  protected void hideCheckerAndShowNext() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType28_.super.hideCheckerAndShowNext();
      }

    }
    , 0);
  }

  /**
   * All three arguments are captured and forwarded unchanged to the superclass on the UI thread.
   */
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void setTestInUI(final boolean isTrue, final int correctAnswer, final int incorrectAnswer) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType28_.super.setTestInUI(isTrue, correctAnswer, incorrectAnswer);
      }

    }
    , 0);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void setTestInUI() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType28_.super.setTestInUI();
      }

    }
    , 0);
  }

  @SuppressWarnings("unchecked")
  private void injectFragmentArguments_() {
    // Missing arguments or a missing "test" key leave test at its previous value.
    Bundle args = getArguments();
    if (args!= null) {
      if (args.containsKey("test")) {
        test = ((TestDTO) args.getSerializable("test"));
      }
    }
  }

  /**
   * One entry per class; a second putBean call for the same class overwrites the first.
   */
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

  @Override
  public <T> T getBean(Class<T> type) {
    // Returns null for a class that was never put, and the unchecked cast moves any mismatch to
    // the caller.
    return ((T) beans_.get(type));
  }

  @Override
  public <T> void putBean(Class<T> type, T instance) {
    beans_.put(type, instance);
  }

}
