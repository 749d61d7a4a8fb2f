/*
 * Stand-in for Tinkoff's ScrollingPagerIndicator (the library is not served): a row of dots,
 * one for each page of the attached ViewPager, the current page's dot darker.
 */
package ru.tinkoff.scrollingpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScrollingPagerIndicator extends View {
    private int dotColor = Color.parseColor("#80000000");
    private int selectedDotColor = Color.parseColor("#FF000000");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float spacing;
    private int dotCount;
    private int currentPosition;

    public ScrollingPagerIndicator(Context context) {
        this(context, null);
    }

    public ScrollingPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub reads no styled attributes, unlike the library, which takes dot size, spacing
        // and colors from its spi_ XML attributes.
        float density = context.getResources().getDisplayMetrics().density;
        dotSize = 6 * density;
        spacing = 8 * density;
    }

    public void setDotColor(int color) {
        dotColor = color;
        invalidate();
    }

    public void setSelectedDotColor(int color) {
        selectedDotColor = color;
        invalidate();
    }

    public void attachToPager(ViewPager pager) {
        dotCount = pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
        currentPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                dotCount = pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
                currentPosition = position;
                requestLayout();
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(dotCount * dotSize + Math.max(0, dotCount - 1) * spacing);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(Math.round(dotSize) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = dotSize / 2;
        float centerY = getPaddingTop() + radius;
        // Draws one full-size dot for each page, whereas the library shows a limited window of
        // dots that scrolls.
        for (int i = 0; i < dotCount; i++) {
            paint.setColor(i == currentPosition ? selectedDotColor : dotColor);
            canvas.drawCircle(getPaddingLeft() + radius + i * (dotSize + spacing), centerY, radius, paint);
        }
    }
}
