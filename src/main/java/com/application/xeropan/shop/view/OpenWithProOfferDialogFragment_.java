/*
 * Subclass of the offer dialog fragment that supplies its sales flow dependency and binds its
 * views. onCreate makes this fragment's own notifier current, registers itself on it, fetches the
 * SalesFlowManager_ instance for the host activity and then restores the previous notifier.
 * onCreateView keeps the parent's view or inflates the offer layout, and onViewCreated fires the
 * notifier. That calls onViewChanged, which looks up the two text fields, attaches both click
 * handlers and finally runs init(). internalFindViewById searches only the stored content view, so
 * lookups return null before onCreateView and after onDestroyView.
 */
package com.application.xeropan.shop.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.shop.logic.SalesFlowManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OpenWithProOfferDialogFragment_ extends OpenWithProOfferDialogFragment implements HasViews, OnViewChangedListener {

    /**
     * Owned by this instance; the listener registered during onCreate is kept here and fires only
     * when onViewCreated notifies it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned from onCreateView; null before it and after onDestroyView.
     */
    private View contentView_;

    /**
     * Entry point for creating the fragment with arguments; the builder always produces this
     * subclass, so its wiring is never skipped.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, and it is put back on the last
        // line, so registrations made by other objects afterwards do not land on this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so salesFlowManager is already set when the parent's onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        salesFlowManager = SalesFlowManager_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent returns null unless it builds a view itself. In that case the layout is
        // inflated with attachToRoot false, because the fragment machinery adds the view to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_open_with_pro_offer_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView_ was stored in onCreateView, so the lookups made by the notified
        // onViewChanged find the inflated views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing it makes internalFindViewById return null for any lookup after the view is
        // gone.
        contentView_ = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null here rather than an exception.
        offerTitle = hasViews.internalFindViewById(R.id.offerTitle);
        offerMessage = hasViews.internalFindViewById(R.id.offerMessage);
        View ctaButtonView = hasViews.internalFindViewById(R.id.ctaButton);
        // The null checks let a layout without one of the buttons bind without crashing; that
        // button simply has no handler.
        if (ctaButtonView != null) {
            ctaButtonView.setOnClickListener(view -> ctaClicked());
        }
        View closeButtonView = hasViews.internalFindViewById(R.id.closeButton);
        if (closeButtonView != null) {
            closeButtonView.setOnClickListener(view -> closeClicked());
        }
        // Called last so init() sees both text fields and both click handlers in place.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, OpenWithProOfferDialogFragment> {

        @Override
        public OpenWithProOfferDialogFragment build() {
            OpenWithProOfferDialogFragment_ fragment_ = new OpenWithProOfferDialogFragment_();
            // args is the bundle collected by the builder's setters; it becomes the fragment's
            // arguments before the fragment is attached.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
