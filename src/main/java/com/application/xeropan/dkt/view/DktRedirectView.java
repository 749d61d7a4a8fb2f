/*
 * An overlay view that attaches itself to the host activity's window decor view as soon as its
 * layout is bound, and detaches itself when hide() is called; its Context must be an Activity,
 * otherwise the casts in hide() and init() throw.
 */
package com.application.xeropan.dkt.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.application.xeropan.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_dkt_redirect)
public class DktRedirectView extends FrameLayout {
    @ViewById protected ImageView dktLogo;

    public DktRedirectView(Context context) {
        super(context);
    }

    public DktRedirectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DktRedirectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DktRedirectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reverses what init() does by removing this view from the decor view it was added to.
     */
    public void hide() {
        ViewGroup decorView = (ViewGroup)((Activity)getContext())
                .getWindow()
                .getDecorView();
        decorView.removeView(this);
    }

    @AfterViews
    void init() {
        // A clickable view consumes touches, so taps on the overlay do not reach the views
        // underneath it.
        setClickable(true);
        ViewGroup decorView = (ViewGroup)((Activity)getContext())
                .getWindow()
                .getDecorView();
        decorView.addView(this);
    }
}
