/*
 * Sets up an IntroPageFragment: it fills its fields from resources and fragment arguments, binds
 * its views and starts it through init(). During onCreate, init_ loads the titles, reads the
 * arguments and gets the ResourceManager. After onCreateView has stored the root view,
 * onViewCreated fires the notifier. That calls onViewChanged, which looks up the views, wires the
 * close click and calls init(). FragmentBuilder_ writes the same argument keys into a Bundle that
 * injectFragmentArguments_ later reads back.
 */
package com.application.xeropan.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.ResourceManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IntroPageFragment_
        extends IntroPageFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These Bundle keys are shared by the builder setters and injectFragmentArguments_, so a value
     * written by one is read back under the same name by the other.
     */
    public final static String EXPIRATION_WEEK_ARG = "expirationWeek";
    public final static String PAGE_ARG = "page";
    public final static String INTRO_POPUP_TYPE_ARG = "introPopupType";
    public final static String REMAINING_COINS_ARG = "remainingCoins";
    /**
     * Beans are stored by putBean and keyed by their class; getBean returns null for a class that
     * was never put.
     */
    private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static IntroPageFragment_.FragmentBuilder_ builder() {
        return new IntroPageFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ exists only between onCreateView and onDestroyView, so a lookup outside
        // that window returns null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current while init_ runs, so
        // registerOnViewChangedListener(this) attaches to it; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must be non-null here, which holds during onCreate.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        titles = resources_.getStringArray(R.array.Intro3_0_Titles);
        // The arguments are read before super.onCreate, so the fields are already set when the
        // parent's onCreate runs.
        injectFragmentArguments_();

        resourceManager = ResourceManager_.getInstance_(getActivity());
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args != null) {
            // Each key is checked on its own: a missing key leaves its field untouched, and a null
            // Bundle skips all four.
            if (args.containsKey(PAGE_ARG)) {
                page = args.getInt(PAGE_ARG);
            }
            if (args.containsKey(EXPIRATION_WEEK_ARG)) {
                // expirationWeek is passed as a Serializable Integer rather than an int, so a
                // builder given null stores null here.
                expirationWeek = ((Integer) args.getSerializable(EXPIRATION_WEEK_ARG));
            }
            if (args.containsKey(REMAINING_COINS_ARG)) {
                remainingCoins = args.getInt(REMAINING_COINS_ARG);
            }
            if (args.containsKey(INTRO_POPUP_TYPE_ARG)) {
                introPopupType = ((IntroFragment.IntroPopupType) args.getSerializable(INTRO_POPUP_TYPE_ARG));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_intro_page is inflated only when the parent returns no view; attachToRoot is
        // false because the fragment manager adds the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_intro_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs onViewChanged once the view hierarchy exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are dropped with the view so they don't point at a discarded
        // hierarchy; the next onViewChanged binds them again.
        contentView_ = null;
        icon = null;
        title = null;
        description = null;
        closeIcon = null;
        closeIconContainer = null;
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id that is missing from the layout leaves its field null.
        icon = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        description = ((TextView) hasViews.internalFindViewById(R.id.description));
        closeIcon = ((ImageView) hasViews.internalFindViewById(R.id.closeIcon));
        closeIconContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.closeIconContainer));
        // The click listener is attached only if the container exists; closeIcon itself gets no
        // listener.
        if (closeIconContainer != null) {
            closeIconContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    closeClicked();
                }

            });
        }
        // init() runs only after every view field has been assigned.
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<IntroPageFragment_.FragmentBuilder_, IntroPageFragment> {

        @Override
        public IntroPageFragment build() {
            // The arguments collected by the setters go onto a fresh instance; each setter returns
            // the builder so calls chain, e.g. builder().page(2).remainingCoins(10).build().
            IntroPageFragment_ fragment_ = new IntroPageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public IntroPageFragment_.FragmentBuilder_ expirationWeek(Integer expirationWeek) {
            args.putSerializable(EXPIRATION_WEEK_ARG, (java.io.Serializable) expirationWeek);
            return this;
        }

        public IntroPageFragment_.FragmentBuilder_ page(int page) {
            args.putInt(PAGE_ARG, page);
            return this;
        }

        public IntroPageFragment_.FragmentBuilder_ introPopupType(IntroFragment.IntroPopupType introPopupType) {
            args.putSerializable(INTRO_POPUP_TYPE_ARG, (java.io.Serializable) introPopupType);
            return this;
        }

        public IntroPageFragment_.FragmentBuilder_ remainingCoins(int remainingCoins) {
            args.putInt(REMAINING_COINS_ARG, remainingCoins);
            return this;
        }

    }

}
