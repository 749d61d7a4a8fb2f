/*
 * Animates a TextView's number from the value it currently shows to a target, easing out, and can
 * format each frame through a string resource. The constructor records the start value and the
 * remaining distance, and applyTransformation rewrites the text on every frame.
 */
package com.application.xeropan.presentation;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.TextView;

public class CounterAnimator extends Animation{

    TextView textView;
    int targetValue;
    int currentValue;
    int stringResWrapper;

    public CounterAnimator(TextView textView, int targetValue){
        this(textView, targetValue, 0);
    }

    public CounterAnimator(TextView textView, int targetValue, int stringResWrapper)
    {
        setInterpolator(new DecelerateInterpolator());
        // Duration is chosen from the raw target, not from the distance: a target of 1 runs for 50
        // ms and any other target for 500 ms.
        if(targetValue == 1)
            setDuration(50);
        else
            setDuration(500);
        this.textView = textView;

        // Text that is not a plain integer, such as an already formatted label, makes the count
        // start from 0.
        if(isInteger(textView.getText().toString()))
            currentValue = Integer.parseInt(textView.getText().toString());
        else
            currentValue = 0;
        // From here the field holds the distance to travel: text "3" with target 10 gives
        // currentValue 3 and a distance of 7.
        this.targetValue = targetValue - currentValue;
        this.stringResWrapper = stringResWrapper;
    }

    /**
     * Null, non-numeric or out-of-range input returns false.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch(NumberFormatException e) {
            return false;
        } catch(NullPointerException e) {
            return false;
        }
        return true;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The int cast truncates, so in the 3→10 example an interpolatedTime of 0.5 shows 3 +
        // (int)3.5 = 6, and 10 appears only at time 1.
        if(stringResWrapper == 0)
            textView.setText( Integer.toString(currentValue+(int)(targetValue * interpolatedTime)));
        else
            textView.setText(textView.getResources().getString(stringResWrapper, Integer.toString(currentValue+(int)(targetValue * interpolatedTime))));
        // The view is redrawn and laid out again because the new text may need a different width.
        textView.invalidate();
        textView.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
