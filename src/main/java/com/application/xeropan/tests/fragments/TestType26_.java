/*
 * Extends the TestType26 test fragment with AndroidAnnotations wiring. The builder places a
 * TestDTO under "test", and onCreate reads it back and assigns the application and manager
 * singletons. When the view is ready, onViewChanged binds eleven view fields, attaches the next
 * and check click handlers, and then calls initBase followed by initMain. A per-instance notifier
 * carries that binding and is installed globally only while onCreate runs. Six parent UI methods
 * are redirected through UiThreadExecutor to the main thread, and onDestroyView nulls the content
 * view and the bound fields.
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

public final class TestType26_
  extends TestType26
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Key used both when the builder stores the DTO and when it is injected back.
   */
  public final static String TEST_ARG = "test";
  private View contentView_;
  /**
   * Each fragment has its own notifier, so binding callbacks reach only this instance.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Holds one bean per class key, written through putBean.
   */
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installing this notifier as the static current one is needed because init_ registers the
    // listener on whichever notifier is current; the old one is put back once super.onCreate
    // returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Fields are injected first so the parent's onCreate finds them set.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  private void init_(Bundle savedInstanceState) {
    // Resources come from the attached activity, which must exist at this point in onCreate.
    Resources resources_ = getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Static assignment shared by every TestFragment, overwritten with the same array each time a
    // fragment is created.
    TestFragment.correctAnswerTitles = resources_.getStringArray(R.array.test_correction_popup_view_right_answers);
    injectFragmentArguments_();
    // The singleton getters are called on every onCreate; the managers get the activity as
    // context.
    app = XeropanApplication_.getInstance();
    resourceManager = ResourceManager_.getInstance_(getActivity());
    audioManager = XAudioManager_.getInstance_(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflation of the default layout happens only when the parent returns no view; the view is
    // not attached here because the fragment manager does that.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.test_type_5_layout, container, false);
    }
    return contentView_;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Triggers onViewChanged, which binds fields from contentView_; that field was set in
    // onCreateView.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Afterwards internalFindViewById gives null until onCreateView supplies a new view.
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
    // Returns null when the class was never stored.
    return (T) beans_.get(beanClass);
  }

  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      // Leaves test as it was when the bundle is null or lacks the key.
      if (args_ .containsKey("test")) {
        test = ((TestDTO) args_ .getSerializable("test"));
      }
    }
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T internalFindViewById(int id) {
    // A null content view gives null; the unchecked cast fails only at the caller's assignment if
    // the type is wrong.
    return ((contentView_ == null)? null:((T) contentView_ .findViewById(id)));
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Every lookup may return null when the layout lacks the id, and that field then stays null.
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
    // Next is looked up only to attach nextClicked and is not kept after this method.
    if (view_next!= null) {
      view_next.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          TestType26_.this.nextClicked();
        }

      }
      );
    }
    // The check handler depends on the check field bound above being non-null.
    if (check!= null) {
      check.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          TestType26_.this.checkClicked();
        }

      }
      );
    }
    // The two init calls come after all views and handlers are in place.
    initBase();
    initMain();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, TestType26> {


    public TestType26 build() {
      // Hands back the subclass typed as TestType26, so injection and thread redirection take
      // effect.
      TestType26_ fragment_ = new TestType26_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ test(TestDTO test) {
      // Later calls replace an earlier DTO under the same key.
      args.putSerializable("test", test);
      return this;
    }

  }

  public void setTestInUI(final boolean goodAnswerOrNo, final int number, final int layoutRes) {
    // The parent call is placed in a Runnable and run by UiThreadExecutor with zero delay, keeping
    // view updates on the main thread for any caller; the other overrides below repeat this.
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType26_.super.setTestInUI(goodAnswerOrNo, number, layoutRes);
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  /**
   * The flag is captured as a final local and passed through unchanged.
   */
  public void showCorrectAnswerPopup(final boolean onlyInitiation) {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType26_.super.showCorrectAnswerPopup(onlyInitiation);
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  public void setAdapter(final String[] options, final String correctOption) {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType26_.super.setAdapter(options, correctOption);
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  public void hideCorrectAnswerPopup() {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType26_.super.hideCorrectAnswerPopup();
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  /**
   * This one-argument overload is wrapped separately from the three-argument setTestInUI.
   */
  public void setTestInUI(final String correctOption) {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType26_.super.setTestInUI(correctOption);
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

  /**
   * Because of dynamic dispatch, the parent's own calls to this hook also go through the main
   * thread.
   */
  protected void enableCheckIfNeeded() {
    Runnable _runnable = new Runnable() {
      @Override
      public void run() {
        TestType26_.super.enableCheckIfNeeded();
      }
    }
    ;
    UiThreadExecutor.runTask("", _runnable, 0L);
  }

}
