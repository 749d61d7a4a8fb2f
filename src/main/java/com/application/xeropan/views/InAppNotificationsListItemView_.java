/*
 * Gives InAppNotificationsListItemView its layout and child views. build constructs the row and
 * calls onFinishInflate, which inflates view_in_app_notification_item once and then notifies this
 * row's own notifier. onViewChanged looks up the title, the time and the new marker. bind uses
 * those three views, so it must come after build, not after the bare constructor.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InAppNotificationsListItemView_ extends InAppNotificationsListItemView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InAppNotificationsListItemView_(Context context) {
        super(context);
        init_();
    }

    public static InAppNotificationsListItemView build(Context context) {
        InAppNotificationsListItemView_ instance = new InAppNotificationsListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Making the private notifier current for just this call registers the row on it alone;
        // the previous notifier is put back right after.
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
        // Repeated calls leave the already inflated layout alone.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), com.application.xeropan.R.layout.view_in_app_notification_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        notificationTitle = (TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.notificationTitle);
        notificationTime = (TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.notificationTime);
        newMarker = hasViews.internalFindViewById(com.application.xeropan.R.id.newMarker);
    }
}
