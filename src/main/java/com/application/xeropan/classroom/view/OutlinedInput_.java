/*
 * Concrete OutlinedInput that inflates outlined_custom_input and binds its four child views. Each
 * constructor registers the view with its own OnViewChangedNotifier. On the first onFinishInflate,
 * the layout is inflated and the notifier fires onViewChanged. onViewChanged looks up the child
 * views and then calls init to attach the focus listener. The build factories call onFinishInflate
 * directly, so an instance created in code is fully wired when returned.
 */
package com.application.xeropan.classroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OutlinedInput_ extends OutlinedInput
        implements HasViews, OnViewChangedListener {

    /**
     * Ensures the layout is inflated only once, even when build and the framework both call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Private to this instance, so notifying it reaches only this view's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OutlinedInput_(Context context) {
        super(context);
        init_();
    }

    public static OutlinedInput build(Context context) {
        OutlinedInput_ instance = new OutlinedInput_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Temporarily makes this view's notifier the current one so the listener registers with
        // it, then restores the previous notifier for any enclosing view being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as the root adds the layout's children directly to this view.
            inflate(getContext(), com.application.xeropan.R.layout.outlined_custom_input, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        outlinedInputEditText = (EditText) hasViews.internalFindViewById(com.application.xeropan.R.id.outlinedInputEditText);
        animatedTextHint = (TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.animatedTextHint);
        inputRoot = (ConstraintLayout) hasViews.internalFindViewById(com.application.xeropan.R.id.inputRoot);
        errorMessage = (TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.errorMessage);
        // Runs only after all four fields are assigned, because init uses outlinedInputEditText
        // and would fail if it were still null.
        init();
    }

    public static OutlinedInput build(Context context, AttributeSet attrs) {
        OutlinedInput_ instance = new OutlinedInput_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public OutlinedInput_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static OutlinedInput build(Context context, AttributeSet attrs, int defStyleAttr) {
        OutlinedInput_ instance = new OutlinedInput_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public OutlinedInput_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

}
