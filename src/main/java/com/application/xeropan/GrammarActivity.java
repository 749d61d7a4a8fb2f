package com.application.xeropan;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * The grammar lessons of a level. The level is the island the library was opened on.
 */
@EActivity(R.layout.activity_grammar)
public class GrammarActivity extends XActivity {

    @Extra
    int level;

    @AfterViews
    void init() {
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.init(this, getString(R.string.library_grammar));
        }
    }
}
