/*
 * Builds and wires a TestType21 fragment: the nested builder stores the TestDTO under the "test"
 * argument key, and onCreate injects that argument, the singletons and the popup titles. Once the
 * view exists, onViewChanged assigns every view field the parent uses, attaches the next and check
 * click handlers, and then runs initBase and initMain. Several overrides, among them checkTest,
 * enableCheckIfNeeded, setAdapter and selectItemInAdapter, hand the parent's code to the UI
 * thread. This lets setTags, which the page's JavaScript calls, reach them safely. onDestroyView
 * clears every view reference that onViewChanged set.
 */
package com.application.xeropan.tests.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TestType21_ extends com.application.xeropan.tests.fragments.TestType21
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by putBean and read by getBean, keyed by their class; getBean returns null for
     * a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    private View contentView_;
    public static final String TEST_ARG = "test";

    public TestType21_()
    {
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    /**
     * Must run inside onCreate while onViewChangedNotifier_ is installed, so the registration
     * below attaches this fragment to its own notifier. It needs getActivity(), so it only works
     * once the fragment is attached.
     */
    private void init_(Bundle bundle)
    {
        Resources resources = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The titles go into a static field, so every TestFragment shares them and each onCreate
        // overwrites them.
        TestFragment.correctAnswerTitles = resources.getStringArray(R.array.test_correction_popup_view_right_answers);
        injectFragmentArguments_();
        app = XeropanApplication_.getInstance();
        resourceManager = ResourceManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
    }

    /**
     * A missing Bundle or a missing "test" key leaves test unchanged rather than setting it to
     * null.
     */
    private void injectFragmentArguments_()
    {
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            if(bundle.containsKey("test"))
                test = (TestDTO)bundle.getSerializable("test");
        }
    }

    /**
     * The parent's checkTest is handed to the UI thread with no delay, so it runs on the UI thread
     * wherever the check is triggered.
     */
    protected void checkTest()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                TestType21_.super.checkTest();
            }
        }, 0L);
    }

    /**
     * Lets the check control be enabled from calls that are not on the UI thread.
     */
    protected void enableCheckIfNeeded()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                TestType21_.super.enableCheckIfNeeded();
            }
        }, 0L);
    }

    public <T> T getBean(Class<T> class1)
    {
        return (T)beans_.get(class1);
    }

    /**
     * Hands the parent's popup hiding to the UI thread with no delay, so callers on other threads
     * don't touch views directly.
     */
    public void hideCorrectAnswerPopup()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                TestType21_.super.hideCorrectAnswerPopup();
            }
        }, 0L);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, so view lookups only succeed while
     * contentView_ is set.
     */
    public <T extends View> T internalFindViewById(int i)
    {
        if(contentView_ == null)
            return null;
        else
            return (T)contentView_.findViewById(i);
    }

    public void onCreate(Bundle bundle)
    {
        // Keeps the previously installed notifier and puts it back after super.onCreate, so this
        // fragment's listener registration stays on its own notifier.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The parent's view wins; test_type_5_layout is only inflated when the parent returns
        // null.
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(contentView_ == null)
            contentView_ = layoutinflater.inflate(R.layout.test_type_5_layout, viewgroup, false);
        return contentView_;
    }

    /**
     * Clears the same view fields that onViewChanged assigns, so the destroyed hierarchy is not
     * held. Code that runs after this point sees null views; setAdapter, for example, skips
     * binding when recyclerView is null.
     */
    public void onDestroyView()
    {
        super.onDestroyView();
        contentView_ = null;
        webView = null;
        webViewContainer = null;
        rootLayout = null;
        audio = null;
        recyclerView = null;
        check = null;
        listViewRelative = null;
        checker = null;
        testDescription = null;
        contentAudio = null;
        testCorrectionView = null;
    }

    /**
     * A view missing from the layout leaves its field null. The next and check handlers are only
     * attached when their views exist.
     */
    public void onViewChanged(HasViews hasviews)
    {
        webView = (XWebView)hasviews.internalFindViewById(R.id.webView);
        webViewContainer = (FrameLayout)hasviews.internalFindViewById(R.id.webViewContainer);
        rootLayout = (ConstraintLayout)hasviews.internalFindViewById(R.id.rootLayout);
        audio = (RelativeLayout)hasviews.internalFindViewById(R.id.audio);
        recyclerView = (RecyclerView)hasviews.internalFindViewById(R.id.recyclerView);
        check = (LinearLayout)hasviews.internalFindViewById(R.id.check);
        listViewRelative = (FrameLayout)hasviews.internalFindViewById(R.id.listViewRelative);
        checker = (Checker)hasviews.internalFindViewById(R.id.checker);
        testDescription = (TestDescription)hasviews.internalFindViewById(R.id.testDescription);
        contentAudio = (ContentAudio)hasviews.internalFindViewById(R.id.contentAudio);
        testCorrectionView = (TestCorrectionView)hasviews.internalFindViewById(R.id.testCorrectionView);
        View view = hasviews.internalFindViewById(R.id.next);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view1)
                {
                    nextClicked();
                }
            });
        if(check != null)
            check.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view1)
                {
                    checkClicked();
                }
            });
        // Runs after every view field is assigned, since initBase and initMain may use those
        // views.
        initBase();
        initMain();
    }

    /**
     * Triggers onViewChanged once the content view is available to internalFindViewById.
     */
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public <T> void putBean(Class<T> class1, T t)
    {
        beans_.put(class1, t);
    }

    /**
     * Lets setTags, which can run off the UI thread, select an item and refresh the adapter.
     */
    void selectItemInAdapter(final int selected)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                TestType21_.super.selectItemInAdapter(selected);
            }
        }, 0L);
    }

    public void setAdapter(final String tagArray[], final String itemId)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                TestType21_.super.setAdapter(tagArray, itemId);
            }
        }, 0L);
    }

    /**
     * The entry point setTags calls on its first invocation; the parent's binding of the list then
     * runs on the UI thread.
     */
    public void setAdapter(final String tagArray[])
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                TestType21_.super.setAdapter(tagArray);
            }
        }, 0L);
    }

    /**
     * Passes the test outcome, the number of good answers and the total number to the parent's UI
     * update on the UI thread.
     */
    public void setTestInUI(final boolean correct, final int goodAnswers, final int all)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                TestType21_.super.setTestInUI(correct, goodAnswers, all);
            }
        }, 0L);
    }

    public void showCorrectAnswerPopup(final boolean isInitial)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                TestType21_.super.showCorrectAnswerPopup(isInitial);
            }
        }, 0L);
    }

    /**
     * Usage: builder().test(dto).build() returns a TestType21_ whose arguments hold dto under
     * "test", and injectFragmentArguments_ reads it back in onCreate.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, TestType21>
    {
        public FragmentBuilder_ test(TestDTO testdto){
            args.putSerializable("test", testdto);
            return this;
        }

        public TestType21 build()
        {
            TestType21_ testtype21_ = new TestType21_();
            testtype21_.setArguments(args);
            return testtype21_;
        }
    }

}
