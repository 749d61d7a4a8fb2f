/*
 * Sets up IntroFragment: in onCreate it loads the intro title array and copies the builder's
 * arguments into fields, and once the view is created it finds the pager and runs init(). The
 * FragmentBuilder_ writes arguments under the same key constants that injectFragmentArguments_
 * reads back. contentView_ is shared by onCreateView, internalFindViewById and onDestroyView, so
 * the pager can be found only while a view exists. The order is builder, then onCreate, then
 * onCreateView, then onViewCreated.
 */
package com.application.xeropan.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that injects arguments, resources and views into IntroFragment, then calls
 * init() once the views are bound.
 */
public final class IntroFragment_
        extends IntroFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by the builder's setters and injectFragmentArguments_.
     */
    public final static String EXPIRATION_DAY_ARG = "expirationDay";
    public final static String REMAINING_COINS_ARG = "remainingCoins";
    public final static String INTRO_POPUP_TYPE_ARG = "introPopupType";
    /**
     * Class-keyed store behind getBean and putBean; nothing here writes to it except putBean.
     */
    private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Creating the dialog through the builder is what puts its arguments in place before onCreate
     * reads them.
     */
    public static IntroFragment_.FragmentBuilder_ builder() {
        return new IntroFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so no view can be found then.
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
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one for the registration in init_, then
        // restores the previous notifier after the base class's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the titles and arguments are set by the time the base
        // class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, because the resources are taken from it.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The titles are loaded in onCreate rather than when the views are bound, so they exist
        // before any view does.
        titles = resources_.getStringArray(R.array.Intro3_0_Titles);
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        // A missing bundle or key leaves the field at its default: zero for the ints and null for
        // the popup type.
        if (args != null) {
            if (args.containsKey(EXPIRATION_DAY_ARG)) {
                expirationDay = args.getInt(EXPIRATION_DAY_ARG);
            }
            if (args.containsKey(REMAINING_COINS_ARG)) {
                remainingCoins = args.getInt(REMAINING_COINS_ARG);
            }
            if (args.containsKey(INTRO_POPUP_TYPE_ARG)) {
                // Cast back from Serializable to the nested enum, matching the builder's
                // putSerializable.
                introPopupType = ((IntroFragment.IntroPopupType) args.getSerializable(INTRO_POPUP_TYPE_ARG));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the intro layout only when the base class returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_intro, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged after the base class's own onViewCreated, so the pager is bound and
        // init runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references, so a destroyed view is not kept and internalFindViewById
        // returns null.
        contentView_ = null;
        introPager = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The pager must be found before init(), which sets its adapter right away.
        introPager = ((ViewPager) hasViews.internalFindViewById(R.id.introPager));
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<IntroFragment_.FragmentBuilder_, IntroFragment> {

        @Override
        public IntroFragment build() {
            // Builds the subclass, so the injection above happens, but hands it back as an
            // IntroFragment.
            IntroFragment_ fragment_ = new IntroFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Takes days; IntroFragment turns them into weeks for each page.
         */
        public IntroFragment_.FragmentBuilder_ expirationDay(int expirationDay) {
            args.putInt(EXPIRATION_DAY_ARG, expirationDay);
            return this;
        }

        public IntroFragment_.FragmentBuilder_ remainingCoins(int remainingCoins) {
            args.putInt(REMAINING_COINS_ARG, remainingCoins);
            return this;
        }

        /**
         * Required in practice: without it introPopupType stays null, and both the page count and
         * every page need it.
         */
        public IntroFragment_.FragmentBuilder_ introPopupType(IntroFragment.IntroPopupType introPopupType) {
            args.putSerializable(INTRO_POPUP_TYPE_ARG, introPopupType);
            return this;
        }

    }

}
