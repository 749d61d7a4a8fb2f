/*
 * Text field with a floating hint label and an error line, inflated from outlined_custom_input.
 * When the field gains focus, the hint slides up and left while shrinking. When the field loses
 * focus with empty text, the hint slides back and grows. Focus handling is wired in init, which
 * must run after the views are bound. The remaining public methods pass through to the EditText,
 * and setError and clearError toggle the error label.
 */
package com.application.xeropan.classroom.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.outlined_custom_input)
public class OutlinedInput extends ConstraintLayout {

    @ViewById
    EditText outlinedInputEditText;

    @ViewById
    TextView animatedTextHint;

    @ViewById
    ConstraintLayout inputRoot;

    @ViewById
    TextView errorMessage;

    /**
     * Duration in milliseconds, shared by the move and text-size animations so both finish
     * together.
     */
    private final int ANIMATION_TIME = 150;

    public OutlinedInput(Context context) {
        super(context);
    }

    public OutlinedInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutlinedInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    public void init() {
        setFocusChangeListener();
    }

    private void setFocusChangeListener() {
        // When focus is lost and text is present, the hint stays raised so it does not cover what
        // was typed.
        outlinedInputEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) {
                animateUpHint();
            } else if(outlinedInputEditText.getText()==null || outlinedInputEditText.getText().toString().isEmpty()) {
                animateDownHint();
            }
        });
    }

    public void requestEditTextFocus() {
        outlinedInputEditText.requestFocus();
    }

    public String getText() {
        return outlinedInputEditText.getText().toString();
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        outlinedInputEditText.addTextChangedListener(textWatcher);
    }

    public void setInputType(int type) {
        outlinedInputEditText.setInputType(type);
    }

    public EditText getEditTextReference() {
        return outlinedInputEditText;
    }

    private void animateDownHint() {
        // getDimension returns pixels; dividing by density gives the value passed to
        // setTextSize(float), which reads it as sp. For example, 22px at density 2.0 gives 11. The
        // result is rounded to a whole number.
        int startingTextSize = Math.round(getResources().getDimension(R.dimen._9ssp) / getResources().getDisplayMetrics().density);
        int endingTextSize = Math.round(getResources().getDimension(R.dimen._11ssp) / getResources().getDisplayMetrics().density);
        // Grows the hint from the small size to the large size over ANIMATION_TIME.
        ValueAnimator textSizeAnimator = ValueAnimator.ofFloat(startingTextSize, endingTextSize);
        textSizeAnimator.setDuration(ANIMATION_TIME);
        textSizeAnimator.addUpdateListener(animation -> {
            float animatedValue = (float)animation.getAnimatedValue();
            animatedTextHint.setTextSize(animatedValue);
        });

        // Arguments are fromX, toX, fromY, toY, so the hint starts at the raised offset (-4sdp,
        // -20sdp) and returns to its laid-out position.
        Animation moveDownTransition = new TranslateAnimation(
            Math.round(getResources().getDimension(R.dimen._minus4sdp)),
            0,
            Math.round(getResources().getDimension(R.dimen._minus20sdp)),
            0
        );
        moveDownTransition.setDuration(ANIMATION_TIME);
        // Keeps the label at its end position once the animation stops. The view's real position
        // never moves, so the raised hint would otherwise snap back to rest.
        moveDownTransition.setFillAfter(true);

        animatedTextHint.startAnimation(moveDownTransition);
        textSizeAnimator.start();
    }

    private void animateUpHint() {
        int startingTextSize = Math.round(getResources().getDimension(R.dimen._11ssp) / getResources().getDisplayMetrics().density);
        int endingTextSize = Math.round(getResources().getDimension(R.dimen._9ssp) / getResources().getDisplayMetrics().density);
        ValueAnimator textSizeAnimator = ValueAnimator.ofFloat(startingTextSize, endingTextSize);
        textSizeAnimator.setDuration(ANIMATION_TIME);
        textSizeAnimator.addUpdateListener(animation -> {
            float animatedValue = (float)animation.getAnimatedValue();
            animatedTextHint.setTextSize(animatedValue);
        });

        // Mirror of the down move: the hint goes from its laid-out position to the raised offset.
        Animation moveUpTransition = new TranslateAnimation(
                0,
                Math.round(getResources().getDimension(R.dimen._minus4sdp)),
                0,
                Math.round(getResources().getDimension(R.dimen._minus20sdp))
        );
        moveUpTransition.setDuration(ANIMATION_TIME);
        moveUpTransition.setFillAfter(true);

        animatedTextHint.startAnimation(moveUpTransition);
        textSizeAnimator.start();
    }

    /**
     * Makes the error line visible with the given text until clearError is called.
     */
    public void setError(String message) {
        errorMessage.setText(message);
        errorMessage.setVisibility(View.VISIBLE);
    }

    public void bind(String hint) {
        animatedTextHint.setText(hint);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden error line takes no space in the layout.
     */
    public void clearError() {
        errorMessage.setVisibility(View.GONE);
    }
}
