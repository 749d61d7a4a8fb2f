package com.application.xeropan.tests.fragments;

import com.application.xeropan.R;

import org.androidannotations.annotations.EFragment;

/**
 * The fill-the-gap choosing test of TestType23 driven by its own page script.
 */
@EFragment(R.layout.test_type_5_layout)
public class TestType26 extends TestType23 {
    protected static final String TEST_TYPE_26_JS_PATH = "test26.js";

    @Override
    protected String getJsPath() {
        return TEST_TYPE_26_JS_PATH;
    }
}
