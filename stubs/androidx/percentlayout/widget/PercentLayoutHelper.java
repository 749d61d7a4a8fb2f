/*
 * Stand-in for AndroidX percentlayout's PercentLayoutHelper (percentlayout is not served): the
 * percent sizes of a child, read from its app:layout_widthPercent and app:layout_heightPercent
 * attributes (fractions such as "28%"), and applied while the parent measures.
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class PercentLayoutHelper {
    private PercentLayoutHelper() {
    }

    static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        PercentLayoutInfo info = new PercentLayoutInfo();
        info.widthPercent = readFraction(context, attrs, "layout_widthPercent");
        info.heightPercent = readFraction(context, attrs, "layout_heightPercent");
        return info;
    }

    private static float readFraction(Context context, AttributeSet attrs, String attributeName) {
        int attributeId = context.getResources().getIdentifier(attributeName, "attr", context.getPackageName());
        if (attributeId == 0 || attrs == null) {
            return -1f;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{attributeId});
        float fraction = array.getFraction(0, 1, 1, -1f);
        array.recycle();
        return fraction;
    }

    public static class PercentLayoutInfo {
        /**
         * Share of the parent's width, or -1 for none.
         */
        public float widthPercent = -1f;
        /**
         * Share of the parent's height, or -1 for none.
         */
        public float heightPercent = -1f;

        private int preservedWidth;
        private int preservedHeight;

        void fillLayoutParams(ViewGroup.LayoutParams params, int parentWidth, int parentHeight) {
            preservedWidth = params.width;
            preservedHeight = params.height;
            if (widthPercent >= 0) {
                params.width = Math.round(parentWidth * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(parentHeight * heightPercent);
            }
        }

        void restoreLayoutParams(ViewGroup.LayoutParams params) {
            params.width = preservedWidth;
            params.height = preservedHeight;
        }
    }
}
