/*
 * Wires LanguagesFragment to its lifecycle: onCreate injects the mode and the application before
 * the base onCreate, onCreateView keeps the root, and onViewCreated leads to onViewChanged, which
 * binds the list and calls init. Views are cleared again in onDestroyView, so init, and with it a
 * fresh adapter, runs each time the view is recreated.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that injects the argument, the application and the list into
 * LanguagesFragment, then calls init() once the views are bound.
 */
public final class LanguagesFragment_
        extends LanguagesFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle key shared by the builder and injectFragmentArguments_; the mode travels as a
     * Serializable enum.
     */
    public final static String LANGUAGE_CHOOSER_MODE_ARG = "languageChooserMode";
    /**
     * Beans keyed by class for getBean and putBean; a class never put gives null.
     */
    private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Root from onCreateView, null outside the view lifetime, so internalFindViewById then returns
     * null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static LanguagesFragment_.FragmentBuilder_ builder() {
        return new LanguagesFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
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
        // Makes this fragment's notifier current while init_ registers the listener, then restores
        // the previous one so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Injection precedes super.onCreate so the base onCreate already sees the mode and the
        // application.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = XeropanApplication_.getInstance();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args != null) {
            // Without the key, languageChooserMode stays null, which the base class treats as the
            // learned-language mode.
            if (args.containsKey(LANGUAGE_CHOOSER_MODE_ARG)) {
                languageChooserMode = ((LanguagesFragment.LanguageChooserMode) args.getSerializable(LANGUAGE_CHOOSER_MODE_ARG));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the layout only when the base supplies no view, with attachToRoot false because
        // the fragment manager attaches it.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_languages, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the base onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The adapter is not cleared here, so setters called while no view exists keep updating
        // the old adapter until init replaces it.
        languageList = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // init needs languageList, so it is bound before init is called.
        languageList = ((RecyclerView) hasViews.internalFindViewById(R.id.languageList));
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<LanguagesFragment_.FragmentBuilder_, LanguagesFragment> {

        @Override
        public LanguagesFragment build() {
            // Creates the subclass so the injection above runs, and attaches the collected
            // arguments.
            LanguagesFragment_ fragment_ = new LanguagesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public LanguagesFragment_.FragmentBuilder_ languageChooserMode(LanguagesFragment.LanguageChooserMode languageChooserMode) {
            // A null mode is stored as well and later injected as null.
            args.putSerializable(LANGUAGE_CHOOSER_MODE_ARG, languageChooserMode);
            return this;
        }

    }

}
