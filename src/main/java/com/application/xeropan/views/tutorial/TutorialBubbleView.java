/*
 * A FrameLayout whose text view is injected by AndroidAnnotations. Callers bind the text and a
 * click listener first. show() then fades and scales the bubble in from nothing. hide() plays the
 * same animation in reverse, detaches the view from its parent and only then calls the callback.
 */
package com.application.xeropan.views.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.presentation.SimpleSuccessCallback;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A speech bubble pointing at something on screen, with a short tutorial text. It pops in with
 * show() and out with hide(), which also takes it off the screen.
 */
@EViewGroup(R.layout.view_tutorial_bubble)
public class TutorialBubbleView extends FrameLayout {

    /**
     * Duration in milliseconds shared by show() and hide(), so both animations take equally long.
     */
    private static final int ANIM_TIME = 300;

    @ViewById
    TextView bubbleText;

    public TutorialBubbleView(Context context) {
        super(context);
    }

    public TutorialBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(String text, OnClickListener onClickListener) {
        bubbleText.setText(text);
        setOnClickListener(onClickListener);
    }

    public void show() {
        // Resetting alpha and scale to zero first makes every show() start from an invisible
        // bubble, whatever state an earlier animation left it in.
        setAlpha(0f);
        setScaleX(0f);
        setScaleY(0f);
        animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(ANIM_TIME);
    }

    public void hide(SimpleSuccessCallback onHidden) {
        // The listener is cleared before the fade-out starts, so taps during the 300 ms animation
        // no longer reach the bound action.
        setOnClickListener(null);
        animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(ANIM_TIME).withEndAction(() -> {
            // The parent check lets hide() run on a bubble that is not attached. The callback
            // below is called whether or not the view had a parent.
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            onHidden.success();
        });
    }
}
