/*
 * Feeds the classroom's tab pages to a pager through the SmartTabLayout item adapter, adding no
 * behaviour of its own.
 */
package com.application.xeropan.classroom.adapter;

import androidx.fragment.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * The pages of a classroom, one fragment per tab.
 */
public class ClassRoomPagerAdapter extends FragmentPagerItemAdapter {

    /**
     * Passes both straight to FragmentPagerItemAdapter, which creates each page's fragment through
     * fragmentManager.
     */
    public ClassRoomPagerAdapter(FragmentManager fragmentManager, FragmentPagerItems pages) {
        super(fragmentManager, pages);
    }
}
