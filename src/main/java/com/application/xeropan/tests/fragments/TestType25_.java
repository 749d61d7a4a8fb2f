/*
 * Adds AndroidAnnotations wiring around the TestType25 test fragment. A builder stores a TestDTO
 * in the arguments, and onCreate injects it together with the application and manager singletons.
 * After the view exists, one notifier callback binds the layout's views, hooks the next and check
 * buttons, and then calls initBase and initMain. Nine parent methods are overridden so their
 * bodies, including adapter setup, item selection and checkTest, run on the main thread via
 * UiThreadExecutor. onDestroyView releases the content view and the eleven bound fields.
 */
package com.application.xeropan.tests.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.ResourceManager_;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.tests.TestDTO;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TestType25_
  extends TestType25
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Argument key shared by the builder's test setter and injectFragmentArguments_.
   */
  public final static String TEST_ARG = "test";
  private View contentView_;
  /**
   * Private notifier that receives this fragment's registration in onCreate and triggers
   * onViewChanged in onViewCreated.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Class-keyed store holding at most one bean per class; a second putBean for the same class
   * replaces the first.
   */
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Making this notifier the static current one is what lets init_ register onto it; restoring
    // the previous notifier afterwards keeps the swap from leaking to other components.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Assigns the argument and the singletons before the parent's onCreate, which can therefore
    // rely on them.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  private void init_(Bundle savedInstanceState) {
    // Needs an attached activity, which onCreate provides.
    Resources resources_ = getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Static assignment: every TestFragment instance reads the same array, and each new fragment
    // reloads it.
    TestFragment.correctAnswerTitles = resources_.getStringArray(R.array.test_correction_popup_view_right_answers);
    injectFragmentArguments_();
    // The application comes from a static getter, while the two managers are built or looked up
    // with the activity as context.
    app = XeropanApplication_.getInstance();
    resourceManager = ResourceManager_.getInstance_(getActivity());
    audioManager = XAudioManager_.getInstance_(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The parent's view wins when it is non-null; otherwise the default layout is inflated without
    // attaching, since the fragment manager attaches it.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.test_type_5_layout, container, false);
    }
    return contentView_;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding happens here, after super.onViewCreated, so the fields are never set before the
    // parent's view setup.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Once cleared, lookups through internalFindViewById return null until a new view is created.
    contentView_ = null;
    this.webView = null;
    this.webViewContainer = null;
    this.rootLayout = null;
    this.audio = null;
    this.recyclerView = null;
    this.check = null;
    this.listViewRelative = null;
    this.checker = null;
    this.testDescription = null;
    this.contentAudio = null;
    this.testCorrectionView = null;
  }

  @SuppressWarnings("unchecked")
  public <T> T getBean(Class<T> beanClass) {
    // Gives null for a class that was never put.
    return (T) beans_.get(beanClass);
  }

  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      // Absent arguments or a missing key leave test untouched.
      if (args_ .containsKey("test")) {
        test = ((TestDTO) args_ .getSerializable("test"));
      }
    }
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T internalFindViewById(int id) {
    // With no content view the result is null; a wrong type parameter fails at the caller's
    // assignment, because the cast is unchecked.
    return ((contentView_ == null)? null:((T) contentView_ .findViewById(id)));
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Lookups go through HasViews, which here is this fragment, so they search contentView_; a
    // missing id leaves its field null.
    webView = hasViews.internalFindViewById(R.id.webView);
    webViewContainer = hasViews.internalFindViewById(R.id.webViewContainer);
    rootLayout = hasViews.internalFindViewById(R.id.rootLayout);
    audio = hasViews.internalFindViewById(R.id.audio);
    recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
    check = hasViews.internalFindViewById(R.id.check);
    listViewRelative = hasViews.internalFindViewById(R.id.listViewRelative);
    checker = hasViews.internalFindViewById(R.id.checker);
    testDescription = hasViews.internalFindViewById(R.id.testDescription);
    contentAudio = hasViews.internalFindViewById(R.id.contentAudio);
    testCorrectionView = hasViews.internalFindViewById(R.id.testCorrectionView);
    View view_next = hasViews.internalFindViewById(R.id.next);
    // The next button is only wired, not stored, and only when the layout contains it.
    if (view_next!= null) {
      view_next.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          TestType25_.this.nextClicked();
        }

      }
      );
    }
    // Uses the check field bound just above, so the handler is attached only when that view
    // exists.
    if (check!= null) {
      check.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          TestType25_.this.checkClicked();
        }

      }
      );
    }
    // initBase precedes initMain, and both run only after all binding and listener setup.
    initBase();
    initMain();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, TestType25> {


    public TestType25 build() {
      // Returns the subclass behind the parent type, so the lifecycle wiring here applies to the
      // built fragment.
      TestType25_ fragment_ = new TestType25_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ test(TestDTO test) {
      // Keeps the DTO as a Serializable under the injected key; the last call wins.
      args.putSerializable("test", test);
      return this;
    }

  }

  public void setAdapter(final String[] options) {
    // The parent's adapter setup runs through UiThreadExecutor with no delay so it touches views
    // on the main thread; the overrides below use the same wrapping.
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType25_.super.setAdapter(options);
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  /**
   * Package-private like the parent method it wraps; the position is captured as a final local for
   * the Runnable.
   */
  void selectItemInAdapter(final int position) {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType25_.super.selectItemInAdapter(position);
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  /**
   * Calls to this protected hook from inside the parent also dispatch here, so they too are moved
   * to the main thread.
   */
  protected void enableCheckIfNeeded() {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType25_.super.enableCheckIfNeeded();
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  /**
   * All three arguments are final so the Runnable can carry them to the parent unchanged.
   */
  public void setTestInUI(final boolean goodAnswerOrNo, final int number, final int layoutRes) {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType25_.super.setTestInUI(goodAnswerOrNo, number, layoutRes);
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  public void showCorrectAnswerPopup(final boolean onlyInitiation) {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType25_.super.showCorrectAnswerPopup(onlyInitiation);
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  public void hideCorrectAnswerPopup() {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType25_.super.hideCorrectAnswerPopup();
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  /**
   * Overload with a correct option, wrapped independently from the single-argument setAdapter.
   */
  public void setAdapter(final String[] options, final String correctOption) {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType25_.super.setAdapter(options, correctOption);
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  /**
   * checkTest itself is routed to the main thread, so whatever the parent does during a check runs
   * there.
   */
  protected void checkTest() {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType25_.super.checkTest();
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

}
