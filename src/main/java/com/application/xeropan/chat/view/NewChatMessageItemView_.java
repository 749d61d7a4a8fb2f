/*
 * Subclass that fills in NewChatMessageItemView's injected fields. The constructors look up the
 * application instance, and the first onFinishInflate inflates the item layout and assigns every
 * @ViewById field through onViewChanged. Instances made with build have already run
 * onFinishInflate, so bind can be called on them at once.
 */
package com.application.xeropan.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewChatMessageItemView_ extends NewChatMessageItemView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout a second time when onFinishInflate runs again, both from
     * build and from the view system.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NewChatMessageItemView_(Context context) {
        super(context);
        init_();
    }

    public NewChatMessageItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Use build rather than the bare constructor: it calls onFinishInflate, and without that the
     * view fields stay null and bind fails with a NullPointerException.
     */
    public static NewChatMessageItemView build(Context context) {
        NewChatMessageItemView_ instance = new NewChatMessageItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static NewChatMessageItemView build(Context context, AttributeSet attrs) {
        NewChatMessageItemView_ instance = new NewChatMessageItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Swaps in this view's own notifier so the registration below lands on it, then puts the
        // previous notifier back so an enclosing screen's notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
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
            // The layout is inflated into this view itself, and notifyViewChanged then calls
            // onViewChanged, which fills the fields from it.
            inflate(getContext(), com.application.xeropan.R.layout.view_new_chat_message_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in the inflated layout; an id the layout lacks leaves that
        // field null.
        dateLabel = hasViews.internalFindViewById(com.application.xeropan.R.id.dateLabel);
        partnerContainer = hasViews.internalFindViewById(com.application.xeropan.R.id.partnerContainer);
        partnerMessage = hasViews.internalFindViewById(com.application.xeropan.R.id.partnerMessage);
        partnerImage = hasViews.internalFindViewById(com.application.xeropan.R.id.partnerImage);
        myContainer = hasViews.internalFindViewById(com.application.xeropan.R.id.myContainer);
        myMessage = hasViews.internalFindViewById(com.application.xeropan.R.id.myMessage);
        myImage = hasViews.internalFindViewById(com.application.xeropan.R.id.myImage);
        timeLabel = hasViews.internalFindViewById(com.application.xeropan.R.id.timeLabel);
    }
}
