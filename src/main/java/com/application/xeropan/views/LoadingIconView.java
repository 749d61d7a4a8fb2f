/*
 * Image view that starts an endless spin each time it is attached to a window; stopAnimation
 * clears the spin and hides the view.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A loading icon that spins from the moment it is shown until stopAnimation() hides it.
 */
public class LoadingIconView extends AppCompatImageView {

    private static final long ROTATION_TIME = 1000;

    public LoadingIconView(Context context) {
        super(context);
    }

    public LoadingIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rotates from 0 to 360 degrees about the view's centre (0.5 of its own width and height),
        // one full turn every 1000 ms at constant speed, repeating forever.
        RotateAnimation rotation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(ROTATION_TIME);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        startAnimation(rotation);
    }

    public void stopAnimation() {
        // Clearing alone would leave the icon showing; GONE also takes it out of layout. Attaching
        // it to a window again restarts the spin.
        clearAnimation();
        setVisibility(GONE);
    }
}
