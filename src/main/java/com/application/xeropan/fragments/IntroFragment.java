/*
 * Shows a dialog with a pager holding one page fragment per title of the chosen popup type. The
 * pager's count comes from that type's title array, and each page is built with its index, the
 * expiration turned from days into whole weeks, the remaining coins and the type. The
 * introPopupType argument must be set before init runs, because both the count and every page
 * depend on it.
 */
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
 * The intro popup shown on the island: a pager of the pages of its type.
 */
@EFragment(R.layout.fragment_intro)
public class IntroFragment extends DialogFragment {

    /**
     * Each type has its own pages: the titles and texts of its arrays (the welcome's are the intro
     * titles and the learned language's intro texts).
     */
    public enum IntroPopupType {
        /**
         * A text id of zero marks a type with no text array of its own; IntroPageFragment then
         * takes its texts from the resource manager and its titles from the injected title array.
         */
        WELCOME(R.array.Intro3_0_Titles, 0),
        PRONUNCIATION(R.array.intro_pronunciation_titles, R.array.intro_pronunciation_texts),
        WELCOME_GERMAN(R.array.intro_welcome_german_titles, R.array.intro_welcome_german_texts),
        WELCOME_ES_FR(R.array.intro_welcome_es_fr_titles, R.array.intro_welcome_es_fr_texts);

        private final int titles;
        private final int texts;

        IntroPopupType(int titles, int texts) {
            this.titles = titles;
            this.texts = texts;
        }

        public int getTitles() {
            return titles;
        }

        public int getTexts() {
            return texts;
        }
    }

    /**
     * Used to turn days into weeks by integer division, so any remainder of days is dropped.
     */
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
        // Only the page on screen is resumed; neighbouring pages are created but stay paused.
        introPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // For example, 20 expiration days give 20 / 7 = 2 weeks, and 6 days give 0, which
                // the page treats as no expiration to show.
                return IntroPageFragment_.builder()
                        .page(position)
                        .expirationWeek(expirationDay / DAYS_IN_WEEK)
                        .remainingCoins(remainingCoins)
                        .introPopupType(introPopupType)
                        .build();
            }

            @Override
            public int getCount() {
                // The page count equals the length of the type's title array, so a type's text
                // array needs at least as many entries for every page to get text.
                return getResources().getStringArray(introPopupType.getTitles()).length;
            }
        });
    }
}
