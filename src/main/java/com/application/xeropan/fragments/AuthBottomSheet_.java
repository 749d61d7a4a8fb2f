/*
 * A subclass of AuthBottomSheet that inflates its layout into itself, assigns the bound view
 * fields and then calls init(). Each constructor registers the instance on its own notifier
 * through init_(), and onFinishInflate(), called by build() or by the framework, inflates the
 * layout once and notifies that notifier. The notification runs onViewChanged(), which looks up
 * each view by id and then starts the parent's measuring and close-button setup. The two
 * background views and the dismiss callback are not bound here, so callers must still call bind()
 * before animating. Views created in code should come from build(), since a bare constructor never
 * inflates the layout.
 */
package com.application.xeropan.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthBottomSheet_ extends AuthBottomSheet implements HasViews, OnViewChangedListener
{

    /**
     * Keeps inflation to a single run if onFinishInflate() is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AuthBottomSheet_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate() right away, because a view created in code would otherwise never
     * inflate or bind its children.
     */
    public static AuthBottomSheet build(Context context) {
        AuthBottomSheet_ instance = new AuthBottomSheet_(context);
        instance.onFinishInflate();
        return instance;
    }

    public AuthBottomSheet_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static AuthBottomSheet build(Context context, AttributeSet attrs) {
        AuthBottomSheet_ instance = new AuthBottomSheet_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public AuthBottomSheet_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static AuthBottomSheet build(Context context, AttributeSet attrs, int defStyleAttr) {
        AuthBottomSheet_ instance = new AuthBottomSheet_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The notifier registry is static, so the instance's own notifier is swapped in only long
        // enough to register, and the previous one is then restored.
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
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Using this as the root attaches the layout's children directly to the sheet.
            inflate(getContext(), R.layout.auth_bottom_sheet, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout is left as null; setOnCloseButtonClickedListener() checks
        // for this, but the other methods do not.
        closeButton = hasViews.internalFindViewById(R.id.closeButton);
        uxFacebookLoginButton = hasViews.internalFindViewById(R.id.uxFacebookLoginButton);
        uxGoogleLoginButton = hasViews.internalFindViewById(R.id.uxGoogleLoginButton);
        uxDktLoginButton = hasViews.internalFindViewById(R.id.uxDktLoginButton);
        contentRoot = hasViews.internalFindViewById(R.id.contentRoot);
        footerText = hasViews.internalFindViewById(R.id.footerText);
        descriptionLabel = hasViews.internalFindViewById(R.id.descriptionLabel);
        // Called last, so init() sees every assigned field before it installs the layout listener
        // and the close-button listener.
        init();
    }

}
