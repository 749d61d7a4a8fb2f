/*
 * Pages come from a FragmentStatePagerAdapter built in bindPages. Its page count is fixed when
 * bindPages runs, and each page is a PageFragment that rebuilds its content from resource ids in
 * its arguments. A main-thread Handler runs swipeToNextPage, which moves one page forward,
 * wrapping to the first, and then queues itself again. startAutoSwipe, stopAutoSwipe and
 * detachment from the window control that loop. onMeasure sizes the pager to its tallest measured
 * page whenever the parent does not fix its height.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager as tall as its tallest page that can turn its pages by itself, going back to the
 * first page after the last one.
 */
public class WrapAutoSwipeViewPager extends ViewPager {

    /**
     * Milliseconds between page turns; the first turn also waits this long after startAutoSwipe.
     */
    private static final long AUTO_SWIPE_INTERVAL = 4000;

    /**
     * Bound to the main looper, so page changes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable swipeToNextPage = new Runnable() {
        @Override
        public void run() {
            // With no adapter or no pages, nothing moves, but the step is still queued again, so
            // the loop runs until it is stopped.
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                // The modulo wraps back to the first page: with 3 pages the sequence is 0, 1, 2,
                // 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            handler.postDelayed(this, AUTO_SWIPE_INTERVAL);
        }
    };

    public WrapAutoSwipeViewPager(Context context) {
        super(context);
    }

    public WrapAutoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows one PageFragment per entry of titlesArrayRes. imagesArrayRes and textsArrayRes may be 0
     * when the pages have no image or no text.
     */
    public void bindPages(FragmentManager fragmentManager, int pageLayoutRes, int imagesArrayRes, int titlesArrayRes, int textsArrayRes) {
        // The count is read once from the titles array. The images and texts arrays, when given,
        // need at least that many entries, because pages index them by position.
        int count = getResources().getStringArray(titlesArrayRes).length;
        // With this behaviour only the page on screen is resumed; the other pages stay started.
        setAdapter(new FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Only resource ids and the position go to the fragment, so it can be rebuilt from
                // its arguments after state is restored.
                return PageFragment.newInstance(pageLayoutRes, imagesArrayRes, titlesArrayRes, textsArrayRes, position);
            }

            @Override
            public int getCount() {
                return count;
            }
        });
    }

    public void startAutoSwipe() {
        // Removing any queued step first keeps at most one pending step, however often this is
        // called.
        stopAutoSwipe();
        handler.postDelayed(swipeToNextPage, AUTO_SWIPE_INTERVAL);
    }

    public void stopAutoSwipe() {
        handler.removeCallbacks(swipeToNextPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes pending steps so no page turn runs while detached; startAutoSwipe has to be
        // called again after reattaching.
        stopAutoSwipe();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs only when the height is not exact. Each child is measured with unbounded height,
        // and the largest result becomes an exact height. For example, pages of 120 and 200 pixels
        // give 200. Only pages the adapter has already created count.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * One page: the image, title and text at its position in the given resource arrays, shown in
     * the given layout (ids image, title and text).
     */
    public static class PageFragment extends Fragment {

        private static final String LAYOUT_ARG = "layout";
        private static final String IMAGES_ARG = "images";
        private static final String TITLES_ARG = "titles";
        private static final String TEXTS_ARG = "texts";
        private static final String POSITION_ARG = "position";

        static PageFragment newInstance(int layoutRes, int imagesArrayRes, int titlesArrayRes, int textsArrayRes, int position) {
            Bundle args = new Bundle();
            args.putInt(LAYOUT_ARG, layoutRes);
            args.putInt(IMAGES_ARG, imagesArrayRes);
            args.putInt(TITLES_ARG, titlesArrayRes);
            args.putInt(TEXTS_ARG, textsArrayRes);
            args.putInt(POSITION_ARG, position);
            PageFragment fragment = new PageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The arguments are set only in newInstance, which is how the adapter creates every
            // page.
            Bundle args = requireArguments();
            Resources resources = getResources();
            int position = args.getInt(POSITION_ARG);
            View page = inflater.inflate(args.getInt(LAYOUT_ARG), container, false);
            ((TextView) page.findViewById(com.application.xeropan.R.id.title)).setText(resources.getStringArray(args.getInt(TITLES_ARG))[position]);
            TextView text = page.findViewById(com.application.xeropan.R.id.text);
            // A 0 texts array hides the text view; the images array below is handled the same way.
            if (args.getInt(TEXTS_ARG) != 0) {
                text.setText(resources.getStringArray(args.getInt(TEXTS_ARG))[position]);
            } else {
                text.setVisibility(View.GONE);
            }
            ImageView image = page.findViewById(com.application.xeropan.R.id.image);
            if (args.getInt(IMAGES_ARG) != 0) {
                // The images array is read as a TypedArray to get drawable ids by position, and it
                // is recycled right after use.
                TypedArray images = resources.obtainTypedArray(args.getInt(IMAGES_ARG));
                image.setImageResource(images.getResourceId(position, 0));
                images.recycle();
            } else {
                image.setVisibility(View.GONE);
            }
            return page;
        }
    }
}
