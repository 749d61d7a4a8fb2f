/*
 * Builds and wires a TestType20 fragment: the nested builder stores the TestDTO under the "test"
 * argument key, and onCreate injects that argument, the app, resource and audio singletons and the
 * popup titles. onCreate temporarily installs this fragment's own OnViewChangedNotifier so init_
 * can register the fragment as a listener. After the view is created, onViewCreated fires that
 * notifier, and onViewChanged looks up the fragment container before running initBase and
 * initMain. The popup show and hide overrides hand the parent's code to the UI thread.
 */
package com.application.xeropan.tests.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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

public final class TestType20_ extends com.application.xeropan.tests.fragments.TestType20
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

    public TestType20_()
    {
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    /**
     * Must run inside onCreate while onViewChangedNotifier_ is the installed notifier, otherwise
     * the registration below lands on whatever notifier was current. It needs getActivity(), so it
     * only works once the fragment is attached.
     */
    private void init_(Bundle bundle)
    {
        Resources resources = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The titles go into a static field, so every TestFragment shares them and each onCreate
        // overwrites them with the same resource array.
        TestFragment.correctAnswerTitles = resources.getStringArray(R.array.test_correction_popup_view_right_answers);
        injectFragmentArguments_();
        app = XeropanApplication_.getInstance();
        resourceManager = ResourceManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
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
                TestType20_.super.hideCorrectAnswerPopup();
            }
        }, 0L);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, so lookups in onViewChanged only
     * find views while contentView_ is set.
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
        // Keeps the previously installed notifier so it can be put back after super.onCreate. This
        // stops listeners from other fragments that are created at the same time from mixing with
        // this one's.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The parent's view wins; the test_type_20_layout inflation below only happens when the
        // parent returns null.
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(contentView_ == null)
            contentView_ = layoutinflater.inflate(R.layout.test_type_20_layout, viewgroup, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the view references so the destroyed view hierarchy is not kept alive until the
        // next onCreateView.
        contentView_ = null;
        fragmentContainer = null;
    }

    public void onViewChanged(HasViews hasviews)
    {
        // The container must be assigned before initBase and initMain run, since they run right
        // after and may use it.
        fragmentContainer = (FrameLayout)hasviews.internalFindViewById(R.id.fragmentContainer);
        initBase();
        initMain();
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Triggers onViewChanged through the notifier that init_ registered on, once the content
        // view is available to internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public <T> void putBean(Class<T> class1, T t)
    {
        beans_.put(class1, t);
    }

    public void showCorrectAnswerPopup(final boolean isInitial)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                TestType20_.super.showCorrectAnswerPopup(isInitial);
            }
        }, 0L);
    }

    /**
     * Usage: builder().test(dto).build() returns a TestType20_ whose arguments hold dto under
     * "test", and injectFragmentArguments_ reads it back in onCreate.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, TestType20>
    {
        public FragmentBuilder_ test(TestDTO testdto){
            args.putSerializable("test", testdto);
            return this;
        }

        public TestType20 build()
        {
            TestType20_ testtype20_ = new TestType20_();
            testtype20_.setArguments(args);
            return testtype20_;
        }
    }

}
