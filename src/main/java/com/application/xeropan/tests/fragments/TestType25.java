package com.application.xeropan.tests.fragments;

import com.application.xeropan.R;

import org.androidannotations.annotations.EFragment;

/**
 * The fill-the-gap test of TestType21 driven by its own page script.
 */
@EFragment(R.layout.test_type_5_layout)
public class TestType25 extends TestType21 {
    protected static final String TEST_TYPE_25_JS_PATH = "test25.js";

    @Override
    protected String getJsPath() {
        return TEST_TYPE_25_JS_PATH;
    }
}
