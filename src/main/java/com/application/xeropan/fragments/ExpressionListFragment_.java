/*
 * Gives ExpressionListFragment its web service in onCreate and, once the view is created, finds
 * its two views and draws any data it already holds. contentView_ is set in onCreateView, used by
 * internalFindViewById, and cleared in onDestroyView together with the view fields, so redrawing
 * is skipped while there is no view. The builder takes no arguments; the tab's parameters arrive
 * later through bind.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.application.xeropan.R;
import com.application.xeropan.net.WebServerService_;

/**
 * Generated subclass of ExpressionListFragment: its layout, views and web service.
 */
public final class ExpressionListFragment_
        extends ExpressionListFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Class-keyed store behind getBean and putBean; nothing here writes to it except putBean.
     */
    private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static ExpressionListFragment_.FragmentBuilder_ builder() {
        return new ExpressionListFragment_.FragmentBuilder_();
    }

    /**
     * Returns null when there is no content view, which leaves the view fields null.
     */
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
        // Swaps in this fragment's notifier so that the registration in init_ attaches to it, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The web service is set before super.onCreate, so it exists before the first bind can
        // call load.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the base class supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_expression_list, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Without this field, load returns early and the tab never fetches its data.
        webServerService = WebServerService_.getInstance_(getActivity());
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        expressionList = hasViews.internalFindViewById(R.id.expressionList);
        emptyText = hasViews.internalFindViewById(R.id.emptyText);
        // Draws data that may have arrived before the view existed; with no data yet,
        // showExpressions returns and the later load draws the list.
        showExpressions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged, which binds the views after the base class has finished
        // onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        // Cleared so that an in-flight load finding no views skips drawing instead of touching the
        // destroyed layout.
        super.onDestroyView();
        contentView_ = null;
        expressionList = null;
        emptyText = null;
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<ExpressionListFragment_.FragmentBuilder_, ExpressionListFragment> {

        @Override
        public ExpressionListFragment build() {
            // Sets the arguments bundle even though no setters fill it.
            ExpressionListFragment_ fragment_ = new ExpressionListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
