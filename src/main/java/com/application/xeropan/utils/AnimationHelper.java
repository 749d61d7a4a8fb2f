package com.application.xeropan.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.application.xeropan.core.NavigationHandler;

/**
 * Fade, scale and slide animations of views.
 */
public class AnimationHelper {

    private static final int DEFAULT_DURATION = 300;
    /**
     * A "blow" fade also scales: fading in grows from this scale to full size, fading out grows
     * from full size by the same ratio.
     */
    private static final float BLOW_SCALE = 0.85f;

    /**
     * Called when an animation has finished.
     */
    public abstract static class OnAnimationEndListener {
        public abstract void onAnimationEnd();
    }

    private AnimationHelper() {
    }

    public static void alphaFadeInAnimation(View view) {
        alphaFadeInAnimation(view, DEFAULT_DURATION);
    }

    /**
     * Makes the view visible and fades it in from transparent.
     */
    public static void alphaFadeInAnimation(View view, int duration) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setListener(null).start();
    }

    public static void alphaFadeOutAnimation(View view) {
        alphaFadeOutAnimation(view, DEFAULT_DURATION);
    }

    public static void alphaFadeOutAnimation(View view, int duration) {
        alphaFadeOutAnimation(view, duration, null);
    }

    /**
     * Fades the view out and leaves it invisible, keeping its place in the layout. The end
     * action runs afterwards.
     */
    public static void alphaFadeOutAnimation(View view, int duration, Runnable endAction) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                if (endAction != null) {
                    endAction.run();
                }
            }
        }).start();
    }

    /**
     * Fades the view in while it grows to full size.
     */
    public static void alphaFadeInWithBlowAnimation(View view, int duration) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(0f);
        view.setScaleX(BLOW_SCALE);
        view.setScaleY(BLOW_SCALE);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(duration).setListener(null).start();
    }

    public static void alphaFadeOutWithBlowAnimation(View view, int duration) {
        alphaFadeOutWithBlowAnimation(view, duration, (Runnable) null);
    }

    public static void alphaFadeOutWithBlowAnimation(View view, int duration, OnAnimationEndListener listener) {
        alphaFadeOutWithBlowAnimation(view, duration, listener != null ? (Runnable) listener::onAnimationEnd : null);
    }

    /**
     * Fades the view out while it grows past full size, then leaves it invisible at full size.
     * The end action runs afterwards.
     */
    public static void alphaFadeOutWithBlowAnimation(View view, int duration, Runnable endAction) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0f).scaleX(1f / BLOW_SCALE).scaleY(1f / BLOW_SCALE).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                view.setScaleX(1f);
                view.setScaleY(1f);
                if (endAction != null) {
                    endAction.run();
                }
            }
        }).start();
    }

    /**
     * An alpha animation from the view's current alpha to 1, not started.
     */
    public static ObjectAnimator buildAlphaFadeInAnimation(View view, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 1f);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    /**
     * An alpha animation from the view's current alpha to 0, not started.
     */
    public static ObjectAnimator buildAlphaFadeOutAnimation(View view, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Shrinks the image to nothing, swaps the drawable and grows it back, each half taking the
     * duration.
     */
    public static void imageChangeAnimationWithScale(ImageView imageView, int drawableRes, int duration) {
        if (imageView == null) {
            return;
        }
        scaleSwap(imageView, duration, () -> imageView.setImageResource(drawableRes)).start();
    }

    /**
     * Like imageChangeAnimationWithScale, scaling around the given horizontal pivot.
     */
    public static void replaceImageWithScale(ImageView imageView, int drawableRes, int duration, float pivotX) {
        if (imageView == null) {
            return;
        }
        imageView.setPivotX(pivotX);
        imageChangeAnimationWithScale(imageView, drawableRes, duration);
    }

    /**
     * An animation, not started, that pushes the image in, swaps in the bitmap and lets it pop
     * back out.
     */
    public static Animator pushReplace(ImageView imageView, Bitmap bitmap) {
        return scaleSwap(imageView, DEFAULT_DURATION / 2, () -> imageView.setImageBitmap(bitmap));
    }

    private static Animator scaleSwap(View view, int halfDuration, Runnable swap) {
        AnimatorSet shrink = new AnimatorSet();
        shrink.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0f), ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0f));
        shrink.setDuration(halfDuration);
        shrink.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                swap.run();
            }
        });
        AnimatorSet grow = new AnimatorSet();
        grow.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, 1f), ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f, 1f));
        grow.setDuration(halfDuration);
        AnimatorSet result = new AnimatorSet();
        result.playSequentially(shrink, grow);
        return result;
    }

    /**
     * Slides the view horizontally to the given offset (off screen), then runs the executor.
     */
    public static void setBackNavigationAnimation(View view, int duration, float translationX, NavigationHandler.Executor executor) {
        slide(view, duration, translationX, executor);
    }

    /**
     * Slides the view back to its own place, then runs the executor.
     */
    public static void setForwardNavigationAnimation(View view, int duration, NavigationHandler.Executor executor) {
        slide(view, duration, 0f, executor);
    }

    private static void slide(View view, int duration, float translationX, NavigationHandler.Executor executor) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.animate().translationX(translationX).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (executor != null) {
                    executor.onEnd();
                }
            }
        }).start();
    }
}
