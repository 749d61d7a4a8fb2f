/*
 * Wires TestType23 into the fragment lifecycle, setting its arguments, singletons, view fields and
 * click handlers. During onCreate a private OnViewChangedNotifier is swapped in while init_ does
 * several things: it registers this fragment, stores the shared correct-answer titles, reads the
 * TestDTO argument and fetches the app, resource and audio singletons. onViewCreated then fires
 * that notifier, so onViewChanged binds every view field, hooks up the next and check buttons and
 * runs initBase and initMain. Selected UI methods, including the string form of setTestInUI
 * reached from the page script, are posted to the main thread.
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

public final class TestType23_ extends TestType23 implements BeanHolder, HasViews, OnViewChangedListener
{
    /**
     * Key shared by the builder and injectFragmentArguments_, so both sides agree on where the
     * TestDTO is stored.
     */
    public static final String TEST_ARG = "test";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans for this fragment only, keyed by class; a repeat put for a class overwrites the
     * earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Set by onCreateView and cleared by onDestroyView; every view lookup goes through it.
     */
    private View contentView_;

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap wraps both init_ and super.onCreate so registrations made there go to this
        // fragment's notifier; restoring it afterwards leaves the previous notifier current again.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_( savedInstanceState );
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState)
    {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Overwrites a static array shared by every TestFragment each time one of these fragments
        // is created.
        TestFragment.correctAnswerTitles = resources_.getStringArray(R.array.test_correction_popup_view_right_answers);
        // Reads test before super.onCreate runs so the superclass can use it.
        injectFragmentArguments_();
        app = XeropanApplication_.getInstance();
        resourceManager = ResourceManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the layout only if the superclass made no view; it is not attached because the
        // fragment manager adds it.
        if ( contentView_ == null )
        {
            contentView_ = inflater.inflate( R.layout.test_type_5_layout, container, false );
        }
        return contentView_;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Nulls the content view and every bound view so nothing keeps the destroyed hierarchy
        // alive; internalFindViewById then returns null until the next onCreateView.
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
    public void onViewChanged( HasViews hasViews )
    {
        // Each lookup goes through internalFindViewById, so an id missing from the layout yields a
        // null field.
        webView = hasViews.internalFindViewById( R.id.webView );
        webViewContainer = hasViews.internalFindViewById( R.id.webViewContainer );
        rootLayout = hasViews.internalFindViewById( R.id.rootLayout );
        audio = hasViews.internalFindViewById( R.id.audio );
        recyclerView = hasViews.internalFindViewById( R.id.recyclerView );
        check = hasViews.internalFindViewById( R.id.check );
        listViewRelative = hasViews.internalFindViewById( R.id.listViewRelative );
        checker = hasViews.internalFindViewById( R.id.checker );
        testDescription = hasViews.internalFindViewById( R.id.testDescription );
        contentAudio = hasViews.internalFindViewById( R.id.contentAudio );
        testCorrectionView = hasViews.internalFindViewById( R.id.testCorrectionView );

        View view_next = hasViews.internalFindViewById( R.id.next );
        // The next button is looked up but not stored; it gets a listener only if the layout has
        // it.
        if ( view_next != null )
        {
            view_next.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    TestType23_.this.nextClicked();
                }
            });
        }

        if ( check != null )
        {
            check.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick( View view )
                {
                    // Unqualified, but it resolves to the fragment's checkClicked because the
                    // listener declares no such method.
                    checkClicked();
                }
            });
        }
        // Runs after all fields are set, so both init steps see the current views.
        initBase();
        initMain();
    }

    @Override
    public void setAdapter( final String[] str, final String src )
    {
        // Queues the superclass call on the main thread with zero delay; the caller returns before
        // it runs, so it may be called from any thread. The other overrides below that use runTask
        // work the same way.
        UiThreadExecutor.runTask( "", new Runnable()
                {
                    public void run()
                    {
                        TestType23_.super.setAdapter( str, src );
                    }
                }, 0);
    }

    @Override
    public <T> void putBean( Class<T> clazz, T bean )
    {
        beans_.put( clazz, bean );
    }

    @Override
    public <T> T getBean( Class<T> clazz )
    {
        // Unchecked cast; a class that was never put gives null.
        return ( T ) beans_.get( clazz );
    }

    @Override
    public void setTestInUI( final boolean correct, final int selectedButtonPost, final int answer )
    {
        UiThreadExecutor.runTask( "", new Runnable()
                {
                    public void run()
                    {
                        TestType23_.super.setTestInUI( correct, selectedButtonPost, answer );
                    }
                }, 0 );
    }

    @Override
    protected void enableCheckIfNeeded()
    {
        UiThreadExecutor.runTask( "", new Runnable()
                {
                    public void run()
                    {
                        TestType23_.super.enableCheckIfNeeded();
                    }
                }, 0 );
    }

    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged now that contentView_ exists, so the lookups find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void hideCorrectAnswerPopup()
    {
        UiThreadExecutor.runTask( "", new Runnable()
                {
                    public void run()
                    {
                        TestType23_.super.hideCorrectAnswerPopup();
                    }
                }, 0 );
    }

    @Override
    public void showCorrectAnswerPopup( final boolean show )
    {
        UiThreadExecutor.runTask( "", new Runnable()
                {
                    public void run()
                    {
                        TestType23_.super.showCorrectAnswerPopup( show );
                    }
                }, 0 );
    }

    @Override
    public void setTestInUI( final String response )
    {
        // setEvaluatedAnswers calls setTestInUI on the WebView's bridge thread; since this
        // override is what runs for a TestType23_, the grading and view updates are posted to the
        // main thread.
        UiThreadExecutor.runTask( "", new Runnable()
                {
                    public void run()
                    {
                        TestType23_.super.setTestInUI( response );
                    }
                }, 0 );
    }

    private void injectFragmentArguments_()
    {
        Bundle args_ = getArguments();
        // If the arguments or the key are missing, test is left unchanged.
        if ( args_ != null)
        {
            if ( args_.containsKey( TEST_ARG ) )
            {
                test = ( ( TestDTO ) args_.getSerializable( TEST_ARG ) );
            }
        }
    }

    public <T extends View> T internalFindViewById( int id )
    {
        // Returns null while there is no content view instead of searching.
        return contentView_ == null ? null : ( T ) contentView_.findViewById( id );
    }

    /**
     * Collects arguments in its bundle; build hands them to a new TestType23_ so the wiring here
     * takes effect, though the return type is the superclass.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<TestType23_.FragmentBuilder_, TestType23>
    {
        public TestType23_.FragmentBuilder_ test( TestDTO test )
        {
            // Read back by injectFragmentArguments_ when the fragment's onCreate runs.
            args.putSerializable( TEST_ARG, test );
            return this;
        }

        @Override
        public TestType23 build()
        {
            TestType23_ fragment_ = new TestType23_();
            fragment_.setArguments( args );
            return fragment_;
        }
    }
}
