package com.application.xeropan.tests;

import org.androidannotations.annotations.EBean;

/**
 * The lesson settings of a sample lesson opened from outside the app. The user's own settings do
 * not apply to it, so lesson sounds are always on.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SampleLessonSettingsManagerImpl implements LessonSettingsManager {

    @Override
    public boolean isLessonSoundsEnabled() {
        return true;
    }
}
