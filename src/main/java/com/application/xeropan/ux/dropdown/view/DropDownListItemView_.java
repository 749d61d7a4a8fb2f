/*
 * Inflates the row layout and wires up the injected child views of DropDownListItemView. Each
 * constructor's init_ registers the view as a listener on its own notifier. onFinishInflate then
 * inflates the layout into this view once and fires the notifier, which calls onViewChanged to
 * look up each child by id and assign the fields. The build factories call onFinishInflate
 * themselves, because a view created in code does not get that call from an inflater. bind works
 * only after this has run.
 */
package com.application.xeropan.ux.dropdown.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.application.xeropan.R;
import com.application.xeropan.views.AutoResizeTextView;
import com.kyleduo.switchbutton.SwitchButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DropDownListItemView_
        extends DropDownListItemView
        implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when onFinishInflate is called by both build and the
     * framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DropDownListItemView_(Context context) {
        super(context);
        init_();
    }

    private void init_() {
        // Its own notifier is made current just long enough to register, and the previous one is
        // put back so other registrations are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged find children through the HasViews interface.
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's children directly to this
            // RelativeLayout.
            inflate(getContext(), R.layout.view_drop_down_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast must match the view type declared in the layout, otherwise this throws
        // ClassCastException.
        title = (AutoResizeTextView) hasViews.internalFindViewById(R.id.title);
        checkIcon = (ImageView) hasViews.internalFindViewById(R.id.checkIcon);
        nextIcon = (ImageView) hasViews.internalFindViewById(R.id.nextIcon);
        switchButton = (SwitchButton) hasViews.internalFindViewById(R.id.switchButton);
        separator = hasViews.internalFindViewById(R.id.separator);
    }

    /**
     * The returned view is already inflated with its fields set, ready for bind.
     */
    public static DropDownListItemView build(Context context) {
        DropDownListItemView_ instance = new DropDownListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static DropDownListItemView build(Context context, AttributeSet attrs) {
        DropDownListItemView_ instance = new DropDownListItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DropDownListItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        DropDownListItemView_ instance = new DropDownListItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public DropDownListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DropDownListItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

}
