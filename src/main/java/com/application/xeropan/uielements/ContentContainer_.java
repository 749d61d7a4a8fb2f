/*
 * Work follows the fragment lifecycle. onCreate sets the singleton fields before the parent's
 * onCreate runs, and onCreateView keeps the root view. onViewCreated starts the view lookup, which
 * ends in afterViews, and onDestroyView drops every view reference. getBean and putBean keep a
 * per-fragment map of objects keyed by class.
 */
package com.application.xeropan.uielements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.ResourceManager_;
import com.application.xeropan.dkt.SessionManager_;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.views.ButtonView;
import com.application.xeropan.views.LoadingIconView;
import com.application.xeropan.views.XStickyScrollView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass used at runtime for ContentContainer. It fills in singletons and views, wires the
 * share button and runs the @UiThread methods on the main thread. builder() returns instances of
 * it.
 */
public final class ContentContainer_ extends ContentContainer
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this fragment; onCreate makes it current so that init_ registers the
     * fragment with it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Store behind getBean and putBean, keyed by class and empty until putBean is called.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Root view from onCreateView, searched by internalFindViewById; null before creation and
     * after onDestroyView.
     */
    private View contentView_;

    public ContentContainer_()
    {
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    private void init_(Bundle bundle)
    {
        // Registers with whichever notifier is current, which onCreate has set to this fragment's
        // own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        // Singletons are fetched with the activity, so init_ needs the fragment to be attached.
        analyticsManager = AnalyticsManager_.getInstance_(getActivity());
        sessionManager = SessionManager_.getInstance_(getActivity());
        resourceManager = ResourceManager_.getInstance_(getActivity());
    }

    public <T> T getBean(Class<T> class1)
    {
        // Unchecked cast; a class never passed to putBean gives null.
        return (T)beans_.get(class1);
    }

    public <T> void putBean(Class<T> class1, T t)
    {
        beans_.put(class1, t);
    }

    public <T extends View> T internalFindViewById(int i)
    {
        // Lookups made before onCreateView or after onDestroyView return null.
        if(contentView_ == null)
            return null;
        else
            return (T)contentView_.findViewById(i);
    }

    public void onCreate(Bundle bundle)
    {
        // The own notifier stays current through init_ and the parent's onCreate, and then the
        // previous one is put back.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The parent's view wins; content_container is inflated only when the parent returns null.
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(contentView_ == null)
            contentView_ = layoutinflater.inflate(R.layout.content_container, viewgroup, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // After the parent tears down its view, the root and every bound view are cleared, so the
        // fragment keeps no old views until onCreateView runs again.
        contentView_ = null;
        root = null;
        doctor = null;
        textContainer = null;
        doneButton = null;
        scrollView = null;
        container = null;
        arrowContainer = null;
        title = null;
        arrow = null;
        scrollContentRoot = null;
        contentView = null;
        helpTextContainer = null;
        loadingIcon = null;
        shareLessonContentButton = null;
    }

    public void onViewChanged(HasViews hasviews)
    {
        root = (RelativeLayout)hasviews.internalFindViewById(R.id.root);
        doctor = (ImageView)hasviews.internalFindViewById(R.id.doctor);
        textContainer = (LinearLayout)hasviews.internalFindViewById(R.id.textContainer);
        doneButton = (ButtonView)hasviews.internalFindViewById(R.id.doneButton);
        scrollView = (XStickyScrollView)hasviews.internalFindViewById(R.id.scrollView);
        container = (LinearLayout)hasviews.internalFindViewById(R.id.container);
        arrowContainer = (LinearLayout)hasviews.internalFindViewById(R.id.arrowContainer);
        title = (TextView)hasviews.internalFindViewById(R.id.title);
        arrow = (ImageView)hasviews.internalFindViewById(R.id.arrow);
        scrollContentRoot = (RelativeLayout)hasviews.internalFindViewById(R.id.scrollContentRoot);
        contentView = (RelativeLayout)hasviews.internalFindViewById(R.id.contentView);
        helpTextContainer = (TestHelpContainerView)hasviews.internalFindViewById(R.id.helpTextContainer);
        loadingIcon = (LoadingIconView)hasviews.internalFindViewById(R.id.loadingIcon);
        shareLessonContentButton = (LinearLayout)hasviews.internalFindViewById(R.id.shareLessonContentButton);
        // The listener is set only if the share button exists in the inflated layout.
        if(shareLessonContentButton != null)
            shareLessonContentButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view1)
                {
                    shareLessonContentClick();
                }
            });
        // afterViews runs only after all the fields above are assigned.
        afterViews();
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // The lookup starts only after the parent's onViewCreated has run, and it leads to
        // afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void animateIn()
    {
        // Runs the parent's animateIn through the main-thread executor with zero delay.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ContentContainer_.super.animateIn();
            }
        }, 0L);
    }

    public void showDoctorImages()
    {
        // Runs the parent's showDoctorImages through the same main-thread executor with zero
        // delay.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ContentContainer_.super.showDoctorImages();
            }
        }, 0L);
    }

    public void startLoading()
    {
        // Runs the parent's startLoading through the same main-thread executor with zero delay.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ContentContainer_.super.startLoading();
            }
        }, 0L);
    }

    /**
     * Collects arguments through the library's FragmentBuilder; build hands them to a new
     * ContentContainer_ with setArguments.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ContentContainer>
    {
        public ContentContainer build()
        {
            ContentContainer_ contentContainer_ = new ContentContainer_();
            contentContainer_.setArguments(args);
            return contentContainer_;
        }
    }

}
