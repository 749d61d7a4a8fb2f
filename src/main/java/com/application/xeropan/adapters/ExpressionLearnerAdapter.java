/*
 * Pager adapter for the expression learner that adds nothing to FragmentPagerItemAdapter; the tabs
 * and their fragments come entirely from the FragmentPagerItems passed in.
 */
package com.application.xeropan.adapters;

import androidx.fragment.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * The expression learner's pages, one expression list per tab.
 */
public class ExpressionLearnerAdapter extends FragmentPagerItemAdapter {

    public ExpressionLearnerAdapter(FragmentManager fragmentManager, FragmentPagerItems pages) {
        super(fragmentManager, pages);
    }
}
