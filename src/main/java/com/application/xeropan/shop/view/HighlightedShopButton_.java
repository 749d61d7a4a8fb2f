/*
 * Builds the highlighted shop button as a custom view that inflates view_shop_button_highlighted
 * into itself once, binds its child views to inherited fields and sends clicks on buttonRoot to
 * buttonClick. Each constructor registers the view with its own notifier through init_. The static
 * build factories call onFinishInflate themselves because views created in code do not get that
 * callback from XML inflation. bind is passed to the UI thread executor before the base
 * implementation runs.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.R;
import com.application.xeropan.shop.model.BillingVM;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HighlightedShopButton_ extends HighlightedShopButton implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * onFinishInflate can be reached both from XML inflation and from build, so this flag keeps
     * the layout from being inflated twice.
     */
    private boolean alreadyInflated_ = false;

    public HighlightedShopButton_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public HighlightedShopButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public HighlightedShopButton_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public HighlightedShopButton_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate directly because a view constructed in code never receives it
     * otherwise.
     */
    public static HighlightedShopButton build(Context context, AttributeSet attrs) {
        HighlightedShopButton_ instance = new HighlightedShopButton_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static HighlightedShopButton build(Context context, AttributeSet attrs, int defStyleAttr) {
        HighlightedShopButton_ instance = new HighlightedShopButton_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static HighlightedShopButton build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        HighlightedShopButton_ instance = new HighlightedShopButton_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    public static HighlightedShopButton build(Context context) {
        HighlightedShopButton_ instance = new HighlightedShopButton_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The own notifier is made current only while registering, then the previous one is
        // restored, so the registration reaches this view alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void bind(final ShopButton.ShopButtonCallback shopButtonCallback, final BillingVM billingVM, final int index, final boolean isCurrentSchoolYear) {
        // The arguments are final so the Runnable can capture them, and the base bind then runs on
        // the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HighlightedShopButton_.super.bind(shopButtonCallback, billingVM, index, isCurrentSchoolYear);
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches this view's own hierarchy, which includes the children inflated into it.
        return (T) findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this view as root adds the children directly, and the notification
            // fills the fields before super.onFinishInflate runs.
            inflate(getContext(), R.layout.view_shop_button_highlighted, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        shimmerLayout = hasViews.internalFindViewById(R.id.shimmerLayout);
        buttonRoot = hasViews.internalFindViewById(R.id.buttonRoot);
        buttonTitle = hasViews.internalFindViewById(R.id.buttonTitle);
        monthTitle = hasViews.internalFindViewById(R.id.monthTitle);
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        simpleMonthTitle = hasViews.internalFindViewById(R.id.simpleMonthTitle);

        // Without a buttonRoot in the layout, no click listener is attached.
        if (buttonRoot != null) {
            buttonRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonClick();
                }
            });
        }
    }

}
