package com.application.xeropan.tests.fragments;

import com.application.xeropan.R;

import org.androidannotations.annotations.EFragment;

/**
 * The typing fill-the-gap test of TestType27, where a typed answer counts only if it matches
 * exactly.
 */
@EFragment(R.layout.fragment_fill_the_gap_typing_test)
public class TestType28 extends TestType27 {

    @Override
    protected boolean getHasToUseExactMatch() {
        return true;
    }
}
