/*
 * Builds on the test fragment so that, when it is created, it fills in the application, resource
 * and audio singletons, the shared correct-answer titles and the "test" argument. Once the view
 * exists, it looks up the child views, wires the check and next buttons, and then calls initBase
 * followed by init. This view binding runs through an OnViewChangedNotifier that is made the
 * current one during onCreate, which is when this object registers as its listener. Most
 * UI-changing overrides hand the superclass call to the UI thread with no delay.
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

public final class TestType27_
  extends TestType27
  implements BeanHolder, HasViews, OnViewChangedListener
{

  public static final String TEST_ARG = "test";
  /**
   * Each fragment owns its notifier, which collects the listeners registered while it is the
   * current one; onViewCreated later fires it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Root view returned from onCreateView. It is null before that and after onDestroyView, and
   * while it is null every lookup through internalFindViewById returns null.
   */
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap must happen before init_, because init_ registers this object through the static
    // register call, which adds it to whichever notifier is current.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Puts the earlier notifier back so that listeners registered later elsewhere do not land on
    // this fragment's notifier.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  /**
   * Relies on getActivity() being non-null, which holds while the fragment is attached during
   * onCreate.
   */
  private void init_(Bundle savedInstanceState) {
    Resources resources_ = getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Writes a static field on TestFragment, so every test fragment shares this array and each
    // creation reloads it.
    TestFragment.correctAnswerTitles = resources_.getStringArray(R.array.test_correction_popup_view_right_answers);
    // The arguments are injected before super.onCreate runs, so the test field is already set when
    // the parent's onCreate uses it.
    injectFragmentArguments_();
    app = XeropanApplication_.getInstance();
    resourceManager = ResourceManager_.getInstance_(getActivity());
    audioManager = XAudioManager_.getInstance_(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout is inflated only when the parent returns no view. attachToRoot is false because
    // the fragment manager adds the view to the container itself.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_fill_the_gap_typing_test, container, false);
    }
    return contentView_;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after the parent's onViewCreated and leads to onViewChanged, so the view fields are
    // still unset while the parent method runs.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Clears every view reference so a fragment kept without a view does not hold the old hierarchy.
   * onViewChanged binds them again when a new view is created.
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

  public static TestType27_.FragmentBuilder_ builder() {
    return new TestType27_.FragmentBuilder_();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    if (contentView_ == null) {
      return null;
    }
    // Unchecked cast: if the view is of a different type, the ClassCastException is thrown at the
    // caller's assignment, not here.
    return (T) contentView_.findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Any id that is missing from the layout leaves its field null rather than failing.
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
      // The click listener is attached only when the view exists, so a layout without a checker
      // does not crash here.
      View view = hasViews.internalFindViewById(R.id.checker);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            TestType27_.this.checkClicked();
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
            TestType27_.this.nextClicked();
          }

        }
        );
      }
    }
    // These run last, so initBase and init can rely on every bound view and both click listeners.
    initBase();
    init();
  }

  public static class FragmentBuilder_
    extends FragmentBuilder<TestType27_.FragmentBuilder_, TestType27>
  {


    @Override
    public TestType27 build() {
      // Creating this subclass, not the parent, is what makes the injection and view binding above
      // take place.
      TestType27_ fragment_ = new TestType27_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public TestType27_.FragmentBuilder_ test(TestDTO test) {
      // Stored under the same "test" key that injectFragmentArguments_ reads back.
      args.putSerializable("test", test);
      return this;
    }

  }

  @Override
  public void hideCorrectAnswerPopup() {
    // The superclass call is posted to the UI thread with a zero delay and an empty id, so the
    // caller does not wait for it to finish.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType27_.super.hideCorrectAnswerPopup();
      }

    }
    , 0);
  }

  @Override
  public void showCorrectAnswerPopup(final boolean withAnimation) {
    // withAnimation is final so the runnable can capture it for the deferred superclass call.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType27_.super.showCorrectAnswerPopup(withAnimation);
      }

    }
    , 0);
  }

  @Override
  protected void enableCheckIfNeeded() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType27_.super.enableCheckIfNeeded();
      }

    }
    , 0);
  }

  /**
   * gapId is captured and passed unchanged to the superclass once the task runs on the UI thread.
   */
  @Override
  protected void onLoadAnswerToInput(final String gapId) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType27_.super.onLoadAnswerToInput(gapId);
      }

    }
    , 0);
  }

  /**
   * checkTest is deferred just like the other UI calls, so any result it sets becomes visible only
   * after the posted task has run.
   */
  @Override
  protected void checkTest() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType27_.super.checkTest();
      }

    }
    , 0);
  }

  @Override
  protected void setTextToInputAndEnable(final String answer) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType27_.super.setTextToInputAndEnable(answer);
      }

    }
    , 0);
  }

  @Override
  protected void hideCheckerAndShowNext() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType27_.super.hideCheckerAndShowNext();
      }

    }
    , 0);
  }

  /**
   * The three values are captured and forwarded as they are to the superclass on the UI thread.
   */
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void setTestInUI(final boolean isTrue, final int correctAnswer, final int incorrectAnswer) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TestType27_.super.setTestInUI(isTrue, correctAnswer, incorrectAnswer);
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
        TestType27_.super.setTestInUI();
      }

    }
    , 0);
  }

  @SuppressWarnings("unchecked")
  private void injectFragmentArguments_() {
    // If there are no arguments or no "test" key, test keeps whatever value it already had.
    Bundle args = getArguments();
    if (args!= null) {
      if (args.containsKey("test")) {
        test = ((TestDTO) args.getSerializable("test"));
      }
    }
  }

  /**
   * Holds one instance per class key, and putBean replaces an earlier entry for the same class.
   */
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

  @Override
  public <T> T getBean(Class<T> type) {
    // Returns null for a type that was never put. The cast is unchecked, so a mismatched instance
    // fails at the caller.
    return ((T) beans_.get(type));
  }

  @Override
  public <T> void putBean(Class<T> type, T instance) {
    beans_.put(type, instance);
  }

}
