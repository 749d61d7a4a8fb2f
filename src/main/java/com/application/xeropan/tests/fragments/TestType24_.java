/*
 * Wraps the TestType24 test fragment in AndroidAnnotations plumbing. A builder packs a TestDTO
 * into the argument bundle, and onCreate injects that argument along with shared singletons.
 * onViewCreated then binds the layout's views and click handlers and calls initBase and initMain.
 * View binding goes through a per-instance OnViewChangedNotifier that is swapped in only for the
 * span of onCreate. Several parent UI methods are overridden so their bodies run through
 * UiThreadExecutor, and onDestroyView clears all eleven bound view fields.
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

public final class TestType24_
  extends TestType24
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Same key that the builder writes and injectFragmentArguments_ reads for the serialized
   * TestDTO.
   */
  public final static String TEST_ARG = "test";
  private View contentView_;
  /**
   * Collects this fragment as its listener during onCreate and fires it once from onViewCreated.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * One bean per class key, filled only through putBean.
   */
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The static current notifier is replaced so that registerOnViewChangedListener in init_
    // attaches to this fragment's own notifier; restoring the previous one afterwards keeps later
    // registrations off it.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate, so test, app and both managers are already assigned when
    // the parent's onCreate executes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  private void init_(Bundle savedInstanceState) {
    // getActivity() is expected to be non-null here because the fragment is already attached when
    // onCreate runs.
    Resources resources_ = getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // This is a static field on TestFragment, so each creation overwrites one array that every
    // TestFragment instance shares.
    TestFragment.correctAnswerTitles = resources_.getStringArray(R.array.test_correction_popup_view_right_answers);
    injectFragmentArguments_();
    // Both managers below receive the hosting activity as their context.
    app = XeropanApplication_.getInstance();
    resourceManager = ResourceManager_.getInstance_(getActivity());
    audioManager = XAudioManager_.getInstance_(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The parent may supply its own view, and the default layout is inflated only when it returns
    // null; attachToRoot is false because the fragment manager adds the view to the container.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.test_type_5_layout, container, false);
    }
    return contentView_;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Calls onViewChanged with this fragment as HasViews, which binds the fields only after
    // contentView_ is set and the parent's onViewCreated has finished.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // From here on, internalFindViewById returns null until onCreateView runs again.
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
    // Yields null for a class that was never put; the cast is unchecked, but putBean's signature
    // keeps key and value types matched.
    return (T) beans_.get(beanClass);
  }

  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      // With no arguments or no "test" key, test keeps whatever value it already held.
      if (args_ .containsKey("test")) {
        test = ((TestDTO) args_ .getSerializable("test"));
      }
    }
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T internalFindViewById(int id) {
    // Because the cast is unchecked, a mismatched type surfaces as ClassCastException at the
    // caller's assignment, not here.
    return ((contentView_ == null)? null:((T) contentView_ .findViewById(id)));
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Any id missing from the inflated layout leaves its field null.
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
    // The next button is kept in no field and is wired to nextClicked only when the layout has it.
    if (view_next!= null) {
      view_next.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          TestType24_.this.nextClicked();
        }

      }
      );
    }
    // Relies on check having just been bound, so a layout without it gets no check handler.
    if (check!= null) {
      check.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          TestType24_.this.checkClicked();
        }

      }
      );
    }
    // Runs last, after every field is bound and both handlers are attached, so both init methods
    // can use the views.
    initBase();
    initMain();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, TestType24> {


    public TestType24 build() {
      // The declared return type is TestType24, but the instance is this subclass, so argument
      // injection and the main-thread overrides apply to it.
      TestType24_ fragment_ = new TestType24_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ test(TestDTO test) {
      // Written under the key injectFragmentArguments_ reads; calling test twice keeps the later
      // DTO.
      args.putSerializable("test", test);
      return this;
    }

  }

  public void hideCorrectAnswerPopup() {
    // The parent's method is wrapped in a Runnable and given to UiThreadExecutor with zero delay,
    // so its view work runs on the main thread whatever thread calls it; each override below
    // follows this pattern.
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType24_.super.hideCorrectAnswerPopup();
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  /**
   * The parameters are final so the Runnable can capture them, and they reach the parent
   * unchanged.
   */
  public void setTestInUI(final boolean goodAnswerOrNo, final int number, final int layoutRes) {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType24_.super.setTestInUI(goodAnswerOrNo, number, layoutRes);
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  public void showCorrectAnswerPopup(final boolean onlyInitiation) {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType24_.super.showCorrectAnswerPopup(onlyInitiation);
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  public void setAdapter(final String[] options, final String correctOption) {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType24_.super.setAdapter(options, correctOption);
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  /**
   * This single-string overload is wrapped separately from the three-argument setTestInUI above.
   */
  public void setTestInUI(final String correctOption) {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType24_.super.setTestInUI(correctOption);
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  /**
   * The parent's own calls to this protected hook dispatch here too, so they are also redirected
   * to the main thread.
   */
  protected void enableCheckIfNeeded() {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType24_.super.enableCheckIfNeeded();
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

}
