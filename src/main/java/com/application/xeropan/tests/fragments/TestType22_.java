/*
 * Wraps TestType22 as a fragment whose arguments, singletons, view fields and click handlers are
 * set here through the fragment lifecycle. During onCreate a private OnViewChangedNotifier is
 * swapped in while init_ does several things: it registers this fragment as a listener, loads the
 * shared correct-answer titles, reads the "test" argument and fetches the app, resource and audio
 * singletons. Once the view exists, onViewCreated fires that notifier, so onViewChanged looks up
 * every view field, attaches the next and check click handlers and then calls initBase and
 * initMain. onDestroyView clears those fields again, and several UI methods are rerouted so their
 * superclass bodies run on the main thread.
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

public final class TestType22_
        extends TestType22
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key for the TestDTO argument; the builder writes under it and
     * injectFragmentArguments_ reads the same literal "test".
     */
    public static final String TEST_ARG = "test";
    /**
     * Collects the listeners registered during onCreate; onViewCreated fires it once the content
     * view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store for this fragment keyed by class; a second put for the same class replaces the
     * first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Null before onCreateView and after onDestroyView, and in both cases internalFindViewById
     * returns null.
     */
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so the registration in init_ and any
        // made during super.onCreate land on it; the previous notifier is restored right after so
        // the swap does not outlive this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the superclass already sees test and the injected
        // managers.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Static field: every onCreate overwrites the titles shared by all TestFragment instances.
        TestFragment.correctAnswerTitles = resources_.getStringArray(R.array.test_correction_popup_view_right_answers);
        injectFragmentArguments_();
        app = XeropanApplication_.getInstance();
        resourceManager = ResourceManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A non-null view from the superclass is kept; only otherwise is the layout inflated,
        // unattached, because the fragment manager adds it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.test_type_5_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference so a fragment that outlives its view does not hold the old
        // hierarchy; onViewChanged binds them again on the next view creation.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id absent from the layout leaves its field null.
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
        // The next view has no field, so its listener is attached only here and only when the
        // layout contains it.
        if (view_next != null) {
            view_next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TestType22_.this.nextClicked();
                }

            });
        }
        if (check != null) {
            check.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TestType22_.this.checkClicked();
                }

            });
        }
        // Called after all fields are bound so both init steps see the current views.
        initBase();
        initMain();
    }

    @Override
    public void setAdapter(final String[] strArray) {
        // Posts the superclass call to the main thread with no delay, so the caller returns before
        // it runs and may call from any thread; the overrides below that use runTask follow the
        // same pattern.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                TestType22_.super.setAdapter(strArray);
            }

        }
        , 0);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast; a class that was never put returns null.
        return (T) beans_.get(clazz);
    }

    @Override
    protected void checkTest() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                TestType22_.super.checkTest();
            }

        }
        , 0);
    }

    @Override
    public void setTestInUI(final boolean correct, final int goodAnswers, final int rows) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                TestType22_.super.setTestInUI(correct, goodAnswers, rows);
            }

        }
        , 0);
    }

    @Override
    protected void enableCheckIfNeeded() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                TestType22_.super.enableCheckIfNeeded();
            }

        }
        , 0);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment now that contentView_ is set, so the view
        // lookups succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void hideCorrectAnswerPopup() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                TestType22_.super.hideCorrectAnswerPopup();
            }

        }
        , 0);
    }

    @Override
    public void showCorrectAnswerPopup(final boolean isFromCheckTest) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                TestType22_.super.showCorrectAnswerPopup(isFromCheckTest);
            }

        }
        , 0);
    }

    @Override
    void selectItemInAdapter(final int mSelectedPosition) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                TestType22_.super.selectItemInAdapter(mSelectedPosition);
            }

        }
        , 0);
    }

    @Override
    public void setAdapter(final String[] strArray, final String audioUrl) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                TestType22_.super.setAdapter(strArray, audioUrl);
            }

        }
        , 0);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments, or without the key, test keeps the value it already had.
        if (args_ != null) {
            if (args_.containsKey("test")) {
                test = ((TestDTO) args_.getSerializable("test"));
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no content view exists instead of searching.
        return (contentView_ == null)?((T) null):((T) contentView_.findViewById(id));
    }

    /**
     * Its bundle becomes the fragment's arguments; build always creates the TestType22_ subclass
     * so the wiring above takes effect, though the declared return type is TestType22.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<TestType22_.FragmentBuilder_, TestType22>
    {


        public TestType22_.FragmentBuilder_ test(TestDTO test) {
            // Read back by injectFragmentArguments_ when the fragment's onCreate runs.
            args.putSerializable(TEST_ARG, test);
            return this;
        }

        @Override
        public TestType22 build() {
            TestType22_ fragment_ = new TestType22_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
