/*
 * A login bottom sheet that slides up from below the screen and back down again. After its views
 * are bound, init() waits for the first layout, records the measured height and offsets the sheet
 * by that height so it starts out of view. The caller then passes in two background views and a
 * dismiss callback through bind(), after which animateIn() slides the sheet to its resting
 * position while fading in the backgrounds. dismiss() reverses the slide and fade and calls the
 * callback when the animation ends. authDialogHeight is the shared state that links the measuring
 * step with both animations.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.application.xeropan.R;
import com.application.xeropan.interfaces.AuthBottomSheetDismissCallback;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.auth_bottom_sheet)
public class AuthBottomSheet extends FrameLayout {
    @ViewById
    ImageView closeButton;
    @ViewById
    protected UxMainButtonView uxFacebookLoginButton;
    @ViewById protected UxMainButtonView uxGoogleLoginButton;
    @ViewById protected UxMainButtonView uxDktLoginButton;
    /**
     * Not taken from this layout; bind() supplies it, and it is also set to fade with the sheet.
     */
    View statusBarBackground;
    @ViewById ConstraintLayout contentRoot;
    View bottomSheetBackground;
    @ViewById TextView footerText;
    @ViewById TextView descriptionLabel;
    AuthBottomSheetDismissCallback dismissCallback;

    public AuthBottomSheet(Context context) {
        super(context);
    }

    public AuthBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AuthBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stays 0 until the first layout pass, so a dismiss() before then animates to translation 0
     * and does not move the sheet off screen.
     */
    private int authDialogHeight = 0;

    private void setBorder(boolean hasBorder) {
        // Only the false case changes anything, replacing the layout's background with plain
        // white; true keeps the background from the layout.
        if (!hasBorder) {
            contentRoot.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        }
    }

    private void setOnCloseButtonClickedListener() {
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> dismiss());
        }
    }

    private void startMeasureLoginBottomSheet() {

        // The height is only known after layout, so it is read in a global layout callback instead
        // of in init(), where it would still be 0.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                AuthBottomSheet.this.authDialogHeight = getMeasuredHeight();
                // Moving the sheet down by its own height puts it just below its resting place;
                // with a height of 600 px, animateIn() then slides it from 600 to 0.
                setTranslationY(authDialogHeight);
                // Removing the listener makes the measuring run once, so later layout changes do
                // not push the sheet off screen again.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Expects bind() to have supplied both background views and the first layout to have set the
     * starting offset; the slide lasts 200 ms.
     */
    public void animateIn() {
        animate().translationY(0)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        AnimationHelper.alphaFadeInAnimation(statusBarBackground, 200);
                        AnimationHelper.alphaFadeInAnimation(bottomSheetBackground, 200);
                    }
                });
    }

    /**
     * hasBorder is unboxed when setBorder() is called, so it must not be null.
     */
    public void bind(Boolean hasBorder, View statusBarBackground, View bottomSheetBackground, AuthBottomSheetDismissCallback dismissCallback) {
        this.statusBarBackground = statusBarBackground;
        this.bottomSheetBackground = bottomSheetBackground;
        this.dismissCallback = dismissCallback;
        setBorder(hasBorder);
    }

    /**
     * Does nothing unless bind() has supplied both backgrounds, so in that case neither the
     * animation nor the dismiss callback runs.
     */
    public void dismiss() {
        if (statusBarBackground != null && bottomSheetBackground != null) {
            animate().translationY(authDialogHeight)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            AnimationHelper.alphaFadeOutAnimation(statusBarBackground, 200);
                            AnimationHelper.alphaFadeOutAnimation(bottomSheetBackground, 200);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (dismissCallback != null) {
                                dismissCallback.onDismiss();
                            }
                        }
                    });
        }
    }

    /**
     * Needs the views to be bound first, since descriptionLabel is assigned only during binding.
     */
    public void hideDescription() {
        descriptionLabel.setVisibility(GONE);
    }

    /**
     * Runs after the subclass has assigned the view fields, which the close-button listener relies
     * on.
     */
    @AfterViews
    public void init() {
        startMeasureLoginBottomSheet();
        setOnCloseButtonClickedListener();
    }

    /**
     * res is a string resource id.
     */
    public void setFooterText(int res) {
        footerText.setText(res);
    }
}
