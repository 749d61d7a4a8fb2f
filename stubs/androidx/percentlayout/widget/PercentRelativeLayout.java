/*
 * Stand-in for AndroidX percentlayout's PercentRelativeLayout (percentlayout is not served): a
 * RelativeLayout whose children may be sized as a percent of it (see PercentLayoutHelper).
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * This stub measures once and puts the child sizes back at once. AndroidX's version measures
     * again when a percent-sized child measured too small, and puts the sizes back in onLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                params.getPercentLayoutInfo().fillLayoutParams(params, parentWidth, parentHeight);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                params.getPercentLayoutInfo().restoreLayoutParams(params);
            }
        }
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {
        private final PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            percentLayoutInfo = PercentLayoutHelper.getPercentLayoutInfo(context, attrs);
        }

        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return percentLayoutInfo;
        }
    }
}
