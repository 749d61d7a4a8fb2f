package com.application.xeropan.views;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.application.xeropan.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A full-screen loading layer with a pulsing logo. Building it puts it over the activity's
 * content, fading in; hide() takes it away again.
 */
@EViewGroup(R.layout.view_pulse_loading)
public class PulseLoadingView extends FrameLayout {

    private static final int DEFAULT_FADE_ANIM_DURATION = 200;
    private static final int PULSE_ANIM_TIME = 600;

    public interface DoneCallback {
        void onDone();
    }

    @ViewById
    ImageView pulseImage;

    private int fadeInAnimDuration = DEFAULT_FADE_ANIM_DURATION;
    private float targetAlpha = 1f;
    private boolean pulse = true;

    /**
     * @param transparentBgInterval the alpha the layer fades in to, for example 0.5 for half
     *                              transparent
     */
    public PulseLoadingView(Context context, int fadeInAnimDuration, float transparentBgInterval) {
        super(context);
        this.fadeInAnimDuration = fadeInAnimDuration;
        this.targetAlpha = transparentBgInterval;
    }

    /**
     * A fully opaque layer; without pulse the logo stands still.
     */
    public PulseLoadingView(Context context, boolean pulse) {
        super(context);
        this.pulse = pulse;
    }

    @AfterViews
    void init() {
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setAlpha(0f);
        animate().alpha(targetAlpha).setDuration(fadeInAnimDuration);
        if (pulse) {
            ScaleAnimation pulseAnimation = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pulseAnimation.setDuration(PULSE_ANIM_TIME);
            pulseAnimation.setRepeatMode(Animation.REVERSE);
            pulseAnimation.setRepeatCount(Animation.INFINITE);
            pulseImage.startAnimation(pulseAnimation);
        }
    }

    public void setFadeInAnimDuration(int fadeInAnimDuration) {
        this.fadeInAnimDuration = fadeInAnimDuration;
    }

    public void stopPulseAnim() {
        pulseImage.clearAnimation();
    }

    /**
     * Removes the layer, at once when another loading follows, otherwise after fading out. The
     * callback, when given, runs once the layer is gone.
     */
    public void hide(DoneCallback callback, boolean isShowOtherLoadingAfter) {
        animate().cancel();
        if (isShowOtherLoadingAfter) {
            remove(callback);
        } else {
            animate().alpha(0f).setDuration(fadeInAnimDuration).withEndAction(() -> remove(callback));
        }
    }

    private void remove(DoneCallback callback) {
        stopPulseAnim();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (callback != null) {
            callback.onDone();
        }
    }
}
