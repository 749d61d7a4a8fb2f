/*
 * Draws the line drawable under each attached RecyclerView child, on top of the item content,
 * inset from both sides by an optional side padding.
 */
package com.application.xeropan.presentation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    private int sidePadding;

    public SimpleDividerItemDecoration(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.line);
    }

    public SimpleDividerItemDecoration(Context context, int sidePadding) {
        mDivider = context.getResources().getDrawable(R.drawable.line);
        this.sidePadding = sidePadding;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Only children currently attached to the list get a divider, and the last of them gets
        // one too.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Uses the layout bottom plus the bottom margin, so a child's translation during an
            // animation does not move its line. The line is as tall as the drawable's intrinsic
            // height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            // For example, a width of 1080 with no right padding and a sidePadding of 32 draws
            // from x 32 to 1048. With the one-argument constructor the line starts at 0.
            mDivider.setBounds(sidePadding, top, right - sidePadding, bottom);
            mDivider.draw(c);
        }
    }

}
