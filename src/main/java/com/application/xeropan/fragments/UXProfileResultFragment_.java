/*
 * Extends UXProfileResultFragment by filling its isFriendProfile flag from the fragment arguments
 * and binding its five TextView fields to the layout. In onCreate, init_ reads the arguments
 * before the parent's onCreate runs. onCreateView keeps the root view in contentView_.
 * onViewCreated then calls onViewChanged, which looks each view up through internalFindViewById.
 * onDestroyView drops all of these references, and FragmentBuilder_ stores the flag in the
 * arguments that build() attaches to a new instance.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.xeropan.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that injects the argument and the views into UXProfileResultFragment.
 */
public final class UXProfileResultFragment_
        extends UXProfileResultFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Key written by FragmentBuilder_.isFriendProfile and read by injectFragmentArguments_; both
     * sides must use the same string.
     */
    public final static String IS_FRIEND_PROFILE_ARG = "isFriendProfile";
    private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static UXProfileResultFragment_.FragmentBuilder_ builder() {
        return new UXProfileResultFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView, contentView_ is null, so every lookup
        // returns null.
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
        // The static notifier is swapped so that the registration in init_ attaches this listener
        // to this fragment's own notifier. The previous notifier is restored after super.onCreate,
        // and running init_ first means the parent's onCreate already sees isFriendProfile.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args != null) {
            // Without the key, the field keeps whatever value the parent class gives it.
            if (args.containsKey(IS_FRIEND_PROFILE_ARG)) {
                isFriendProfile = args.getBoolean(IS_FRIEND_PROFILE_ARG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the parent returns no view. It is not attached to the
        // container here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_ux_profile_result, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view fields are assigned only here, after super.onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once this is cleared, internalFindViewById returns null until the next onCreateView.
        contentView_ = null;
        profileName = null;
        scoreValue = null;
        starsValue = null;
        activeExpressionsValue = null;
        passiveExpressionsValue = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        profileName = ((TextView) hasViews.internalFindViewById(R.id.profileName));
        scoreValue = ((TextView) hasViews.internalFindViewById(R.id.scoreValue));
        starsValue = ((TextView) hasViews.internalFindViewById(R.id.starsValue));
        activeExpressionsValue = ((TextView) hasViews.internalFindViewById(R.id.activeExpressionsValue));
        passiveExpressionsValue = ((TextView) hasViews.internalFindViewById(R.id.passiveExpressionsValue));
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<UXProfileResultFragment_.FragmentBuilder_, UXProfileResultFragment> {

        @Override
        public UXProfileResultFragment build() {
            // build() makes the subclass, not the parent, so the argument and view injection runs.
            UXProfileResultFragment_ fragment_ = new UXProfileResultFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * The key is only present when this is called, so otherwise the flag keeps its default.
         */
        public UXProfileResultFragment_.FragmentBuilder_ isFriendProfile(boolean isFriendProfile) {
            args.putBoolean(IS_FRIEND_PROFILE_ARG, isFriendProfile);
            return this;
        }

    }

}
