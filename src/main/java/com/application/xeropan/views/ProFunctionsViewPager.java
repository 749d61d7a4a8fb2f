/*
 * Puts a WrapAutoSwipeViewPager and a dot indicator in one vertical layout. The mode must be set
 * before bind, because bind reads it to choose the page layout and whether to pass the texts. bind
 * then fills the pager from fixed image, title and text arrays and attaches the indicator. The
 * caller starts and stops auto-swipe, and dispose stops it and drops the adapter.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.R;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * Pages presenting the pro functions, with a dot indicator under them.
 */
public class ProFunctionsViewPager extends LinearLayout {

    /**
     * On-boarding and shop pages use their own page layout. With a timer on screen the pages
     * leave out their text to make room for it.
     */
    public enum Mode {
        ON_BOARDING,
        ON_BOARDING_WITH_TIMER,
        SHOP,
        SHOP_WITH_TIMER
    }

    private WrapAutoSwipeViewPager viewPager;
    private ScrollingPagerIndicator indicator;
    /**
     * SHOP applies when setMode is never called.
     */
    private Mode mode = Mode.SHOP;

    public ProFunctionsViewPager(Context context) {
        super(context);
        init();
    }

    public ProFunctionsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProFunctionsViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_pro_functions_view_pager, this);
        viewPager = findViewById(R.id.viewPager);
        indicator = findViewById(R.id.indicator);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void bind(FragmentManager fragmentManager) {
        boolean onBoarding = mode == Mode.ON_BOARDING || mode == Mode.ON_BOARDING_WITH_TIMER;
        // For example, ON_BOARDING_WITH_TIMER makes both onBoarding and withTimer true. The
        // on-boarding page layout is then used, and 0 is passed in place of the texts array.
        boolean withTimer = mode == Mode.ON_BOARDING_WITH_TIMER || mode == Mode.SHOP_WITH_TIMER;
        viewPager.bindPages(fragmentManager,
                onBoarding ? R.layout.view_pro_function_on_boarding_page : R.layout.view_pro_function_shop_page,
                R.array.pro_functions_images, R.array.pro_functions_titles, withTimer ? 0 : R.array.pro_functions_texts);
        // The indicator is attached after bindPages, so the pager it follows already has its pages
        // set.
        indicator.attachToPager(viewPager);
    }

    public void changeIndicatorColor(int selectedColorRes, int unselectedColorRes) {
        // getColor is given resource ids here, so both arguments must be color resources, not
        // color values.
        indicator.setSelectedDotColor(getResources().getColor(selectedColorRes));
        indicator.setDotColor(getResources().getColor(unselectedColorRes));
    }

    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    public void startAutoSwipe() {
        viewPager.startAutoSwipe();
    }

    public void stopAutoSwipe() {
        viewPager.stopAutoSwipe();
    }

    public void dispose() {
        viewPager.stopAutoSwipe();
        viewPager.setAdapter(null);
    }
}
