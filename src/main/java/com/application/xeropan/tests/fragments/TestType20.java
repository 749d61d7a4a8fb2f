package com.application.xeropan.tests.fragments;

import android.widget.FrameLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.TestFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * A test page whose content is a fragment placed into fragmentContainer. The page has no answer
 * of its own, so checking it only marks it solved.
 */
@EFragment(R.layout.test_type_20_layout)
public class TestType20 extends TestFragment {

    @ViewById
    FrameLayout fragmentContainer;

    @AfterViews
    protected void initMain() {
        testContainer = fragmentContainer;
    }

    @Override
    protected void checkTest() {
        setSolved(true);
    }
}
