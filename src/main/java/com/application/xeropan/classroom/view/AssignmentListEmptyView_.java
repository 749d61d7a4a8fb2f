/*
 * Concrete AssignmentListEmptyView that inflates its layout and fills in the label fields. Each
 * constructor registers the view with its own OnViewChangedNotifier. onFinishInflate inflates the
 * layout once and notifies, which calls onViewChanged to look up titleLabel and descriptionLabel.
 * The build factories call onFinishInflate themselves, so a view created in code is ready for bind
 * as soon as it is returned.
 */
package com.application.xeropan.classroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AssignmentListEmptyView_ extends AssignmentListEmptyView
        implements HasViews, OnViewChangedListener {

    /**
     * Prevents a second inflation, for example when build has already called onFinishInflate and
     * the framework calls it again; without it the children would be added twice.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Private to this view, so the notify in onFinishInflate reaches only this instance's
     * listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AssignmentListEmptyView_(Context context) {
        super(context);
        init_();
    }

    public static AssignmentListEmptyView build(Context context) {
        AssignmentListEmptyView_ instance = new AssignmentListEmptyView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Swaps in this view's notifier so that registerOnViewChangedListener attaches to it. The
        // previous notifier is then restored so an enclosing object under construction keeps its
        // own.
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
            // Passing this as the root attaches the inflated children directly to this view.
            inflate(getContext(), com.application.xeropan.R.layout.assignment_list_empty_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up each view by id within this view's hierarchy; a missing id leaves the field
        // null.
        titleLabel = (TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.titleLabel);
        descriptionLabel = (TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.descriptionLabel);
    }

    public static AssignmentListEmptyView build(Context context, AttributeSet attrs) {
        AssignmentListEmptyView_ instance = new AssignmentListEmptyView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public AssignmentListEmptyView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static AssignmentListEmptyView build(Context context, AttributeSet attrs, int defStyleAttr) {
        AssignmentListEmptyView_ instance = new AssignmentListEmptyView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public AssignmentListEmptyView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

}
