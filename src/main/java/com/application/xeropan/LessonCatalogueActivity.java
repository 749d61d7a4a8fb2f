package com.application.xeropan;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * The full catalogue of lessons, opened from the library.
 */
@EActivity(R.layout.activity_lesson_catalogue)
public class LessonCatalogueActivity extends XActivity {

    @AfterViews
    void init() {
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.init(this, getString(R.string.lesson_catalogue_title));
        }
    }
}
