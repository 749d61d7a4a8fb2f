/*
 * Add-friends entry for a student group that stays disabled while the signed-in user still needs
 * authentication and becomes active after a successful login. init, run once the views are bound,
 * picks the starting state from shouldDisplayAuth and installs a click handler that opens
 * ContactsActivity only while isClickable is true. The view listens on ServiceBus only while it is
 * attached to a window, and a LoginAttemptEvent with state SUCCESS switches it to active.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.ContactsActivity_;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.LoginAttemptEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

@EViewGroup(R.layout.view_student_group_add_friends)
public class StudentGroupAddFriendsView extends ConstraintLayout {

    @App
    protected XeropanApplication app;

    @ViewById
    protected TextView addFriendOnStudentGroupText;
    @ViewById
    protected ProfileAddFriendView addFriendOnStudentGroup;
    @ViewById
    protected ConstraintLayout root;

    /**
     * Read by the click listener; setAsActive and setAsInActive change it together with the alpha,
     * the label and the button state.
     */
    protected boolean isClickable = true;

    public StudentGroupAddFriendsView(Context context) {
        super(context);
    }

    public StudentGroupAddFriendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudentGroupAddFriendsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setAsActive() {

        // Returns without changes if either view is not bound yet, and isClickable keeps its
        // previous value.
        if (this.addFriendOnStudentGroup == null || this.addFriendOnStudentGroupText == null) {
            return;
        }

        this.isClickable = true;
        this.root.setAlpha(1f);
        this.addFriendOnStudentGroupText.setText(getResources().getText(R.string.AddFriendsView_add_friends_active));
        this.addFriendOnStudentGroup.setButtonEnabled(true);
    }

    private void setAsInActive() {

        if (this.addFriendOnStudentGroup == null || this.addFriendOnStudentGroupText == null) {
            return;
        }

        this.isClickable = false;
        // Half alpha dims the whole view while it is inactive.
        this.root.setAlpha(0.5f);
        this.addFriendOnStudentGroupText.setText(getResources().getText(R.string.AddFriendsView_add_friends_inactive));
        this.addFriendOnStudentGroup.setButtonEnabled(false);
    }

    @AfterViews
    protected void init() {

        // app.getSignedInUser() must return a user when the views are bound, or this throws
        // NullPointerException.
        if (this.app.getSignedInUser().shouldDisplayAuth()) {
            setAsInActive();
        } else {
            setAsActive();
        }

        addFriendOnStudentGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickable) {
                    // NEW_TASK allows the start from a non-activity context; CLEAR_TOP brings an
                    // existing ContactsActivity to the front and finishes the activities above it
                    // instead of stacking another.
                    ContactsActivity_.intent(getContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach limits event delivery to the time the
        // view is in a window.
        ServiceBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServiceBus.unregister(this);
    }

    @Subscribe
    public void onLoginAttemptEvent(LoginAttemptEvent event) {
        // Any state other than SUCCESS is ignored, so a failed login never deactivates the view.
        if (event != null && event.getState() != null && event.getState().equals(LoginAttemptEvent.State.SUCCESS)) {
            setAsActive();
        }
    }
}
