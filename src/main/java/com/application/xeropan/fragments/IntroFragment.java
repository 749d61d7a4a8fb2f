package com.application.xeropan.fragments;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

/**
 * The intro popup shown on the island: a pager of intro pages, one per intro title.
 */
@EFragment(R.layout.fragment_intro)
public class IntroFragment extends DialogFragment {

    public enum IntroPopupType {
        WELCOME,
        PRONUNCIATION,
        WELCOME_GERMAN,
        WELCOME_ES_FR
    }

    private static final int DAYS_IN_WEEK = 7;
    @FragmentArg
    protected int expirationDay;
    @FragmentArg
    protected int remainingCoins;
    @FragmentArg
    protected IntroPopupType introPopupType;
    @StringArrayRes(R.array.Intro3_0_Titles)
    protected String[] titles;
    @ViewById
    ViewPager introPager;

    @AfterViews
    protected void init() {
        introPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return IntroPageFragment_.builder()
                        .page(position)
                        .expirationWeek(expirationDay / DAYS_IN_WEEK)
                        .remainingCoins(remainingCoins)
                        .introPopupType(introPopupType)
                        .build();
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        });
    }
}
