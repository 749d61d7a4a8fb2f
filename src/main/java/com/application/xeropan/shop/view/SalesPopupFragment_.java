/*
 * Subclass of the sales popup that binds its views and click handlers. onCreate registers this
 * fragment on its own notifier, which is briefly made current. onViewCreated fires it after
 * onCreateView has stored the content view, and onViewChanged then binds both text fields, sets
 * both button handlers and runs init(). init() fills the texts from the sale info and announces
 * that the popup is on screen. onDestroyView drops the content view and the two text fields, so
 * they are not held after the view is gone.
 */
package com.application.xeropan.shop.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SalesPopupFragment_ extends SalesPopupFragment implements HasViews, OnViewChangedListener {

    /**
     * Holds this fragment's listener until onViewCreated notifies it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Null before onCreateView and after onDestroyView; internalFindViewById depends on it.
     */
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so that it can be restored once registration and the
        // parent's onCreate are done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // No dependencies are injected here, so the fragment only registers itself.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is kept if it builds one; otherwise the popup layout is inflated
        // without attaching it, because the fragment machinery adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_sales_popup, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged runs from here, after the parent's onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Nulling both text fields releases the destroyed views; they are found again when a new
        // view is created.
        saleTitle = null;
        saleMessage = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null, and init() would then fail when it sets the sale
        // texts.
        saleTitle = hasViews.internalFindViewById(R.id.saleTitle);
        saleMessage = hasViews.internalFindViewById(R.id.saleMessage);
        View ctaButtonView = hasViews.internalFindViewById(R.id.ctaButton);
        // A layout without this button still binds; only that tap goes unhandled.
        if (ctaButtonView != null) {
            ctaButtonView.setOnClickListener(view -> ctaClicked());
        }
        View closeButtonView = hasViews.internalFindViewById(R.id.closeButton);
        if (closeButtonView != null) {
            closeButtonView.setOnClickListener(view -> closeClicked());
        }
        // Runs last, so the sale texts are set and the on-screen event is posted once the views
        // and handlers exist.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SalesPopupFragment> {

        @Override
        public SalesPopupFragment build() {
            // The builder always yields this subclass with the collected arguments attached.
            SalesPopupFragment_ fragment_ = new SalesPopupFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
