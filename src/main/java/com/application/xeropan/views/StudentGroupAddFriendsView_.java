/*
 * Fills in StudentGroupAddFriendsView after construction: it sets the app field, inflates
 * view_student_group_add_friends into itself once, looks up the child views by id, and only then
 * calls the superclass's init(). Creating the view from code needs build(), which runs
 * onFinishInflate itself; a view inflated from a layout gets that call from the framework.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudentGroupAddFriendsView_ extends StudentGroupAddFriendsView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards onFinishInflate, so the layout is inflated and the fields are bound only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StudentGroupAddFriendsView_(Context context) {
        super(context);
        init_();
    }

    public StudentGroupAddFriendsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static StudentGroupAddFriendsView build(Context context) {
        StudentGroupAddFriendsView_ instance = new StudentGroupAddFriendsView_(context);
        // build() calls onFinishInflate itself because a view created from code does not get that
        // call from the framework.
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // This instance's notifier is made current only while this view registers as its listener;
        // the previous notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        app = XeropanApplication_.getInstance();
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
            inflate(getContext(), com.application.xeropan.R.layout.view_student_group_add_friends, this);
            // This triggers onViewChanged, which fills the view fields from the layout just
            // inflated.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        addFriendOnStudentGroupText = (TextView) hasViews.internalFindViewById(com.application.xeropan.R.id.addFriendOnStudentGroupText);
        addFriendOnStudentGroup = (ProfileAddFriendView) hasViews.internalFindViewById(com.application.xeropan.R.id.addFriendOnStudentGroup);
        root = (ConstraintLayout) hasViews.internalFindViewById(com.application.xeropan.R.id.root);
        // init() runs only after the three fields above have been assigned.
        init();
    }
}
