/*
 * Gives ExpressionLearnerTabView its layout and child views. build constructs the tab, which sets
 * tab and tabsSize first, then calls onFinishInflate. That call inflates
 * view_expression_learner_tab once and notifies this tab's own notifier. onViewChanged then looks
 * up tabTitle and tabCounter and runs init. A tab made with the bare constructor has no layout and
 * null fields until onFinishInflate runs.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.view.View;

import com.application.xeropan.models.enums.ExpressionLearnerTab;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExpressionLearnerTabView_ extends ExpressionLearnerTabView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ExpressionLearnerTabView_(Context context, ExpressionLearnerTab tab, int tabsSize) {
        super(context, tab, tabsSize);
        init_();
    }

    public static ExpressionLearnerTabView build(Context context, ExpressionLearnerTab tab, int tabsSize) {
        ExpressionLearnerTabView_ instance = new ExpressionLearnerTabView_(context, tab, tabsSize);
        // Calling onFinishInflate here inflates the layout, binds the fields and runs init.
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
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
        // The flag keeps repeated calls from inflating the layout a second time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), com.application.xeropan.R.layout.view_expression_learner_tab, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabTitle = hasViews.internalFindViewById(com.application.xeropan.R.id.tabTitle);
        tabCounter = hasViews.internalFindViewById(com.application.xeropan.R.id.tabCounter);
        // init divides the screen width by tabsSize, so tabsSize must be above zero. With 3 tabs
        // on a 1080-pixel-wide screen, each tab is at least 360 pixels wide.
        init();
    }
}
