/*
 * A subclass of DktRedirectView that inflates its layout into itself, binds dktLogo and then calls
 * the parent's init(). Each constructor registers the instance as a listener on its own notifier
 * through init_(). onFinishInflate(), called either by a build() factory or by the framework after
 * XML inflation, inflates the layout once and notifies that notifier. That notification runs
 * onViewChanged(), which assigns the view field and then calls init(), so the overlay is added to
 * the decor view only after its children exist. Code that creates the view directly should use
 * build(), because a bare constructor never inflates the layout.
 */
package com.application.xeropan.dkt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.application.xeropan.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DktRedirectView_ extends DktRedirectView implements HasViews, OnViewChangedListener
{

    /**
     * Keeps inflation to a single run when onFinishInflate() is called more than once, for example
     * once by build() and again by the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DktRedirectView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate() immediately because a view created in code is not inflated by the
     * framework, so without this call the layout, binding and init() would never run.
     */
    public static DktRedirectView build(Context context) {
        DktRedirectView_ instance = new DktRedirectView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public DktRedirectView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static DktRedirectView build(Context context, AttributeSet attrs) {
        DktRedirectView_ instance = new DktRedirectView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public DktRedirectView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static DktRedirectView build(Context context, AttributeSet attrs, int defStyleAttr) {
        DktRedirectView_ instance = new DktRedirectView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public DktRedirectView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static DktRedirectView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        DktRedirectView_ instance = new DktRedirectView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The notifier registry is static, so this swaps in the instance's own notifier, registers
        // on it and then restores the previous one, leaving other views' registrations untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's children directly to this
            // FrameLayout.
            inflate(getContext(), R.layout.view_dkt_redirect, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dktLogo = hasViews.internalFindViewById(R.id.dktLogo);
        // Runs only after dktLogo has been assigned, so init() and anything it triggers can use
        // the bound view.
        init();
    }

}
