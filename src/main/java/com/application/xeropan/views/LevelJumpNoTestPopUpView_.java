/*
 * Subclass of LevelJumpNoTestPopUpView that fills in its layout and its ctaButton field. build
 * constructs the view and then calls onFinishInflate. That call inflates
 * view_level_jump_no_test_pop_up into the view and notifies this instance, registered as a
 * listener during construction, so onViewChanged can look up ctaButton. The required order is
 * constructor, then onFinishInflate, then onViewChanged.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LevelJumpNoTestPopUpView_ extends LevelJumpNoTestPopUpView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LevelJumpNoTestPopUpView_(Context context) {
        super(context);
        init_();
    }

    public LevelJumpNoTestPopUpView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static LevelJumpNoTestPopUpView build(Context context) {
        LevelJumpNoTestPopUpView_ instance = new LevelJumpNoTestPopUpView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static LevelJumpNoTestPopUpView build(Context context, AttributeSet attrs) {
        LevelJumpNoTestPopUpView_ instance = new LevelJumpNoTestPopUpView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // This instance's own notifier is current only while it registers itself, and the previous
        // notifier is restored right after.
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
        // The flag makes inflation and the ctaButton lookup happen once, even if onFinishInflate
        // is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), com.application.xeropan.R.layout.view_level_jump_no_test_pop_up, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ctaButton = hasViews.internalFindViewById(com.application.xeropan.R.id.ctaButton);
    }
}
