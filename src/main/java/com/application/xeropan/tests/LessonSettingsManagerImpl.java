package com.application.xeropan.tests;

import com.application.xeropan.android.XeropanApplication;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

/**
 * The lesson settings of the signed-in user, as chosen on the settings screen.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LessonSettingsManagerImpl implements LessonSettingsManager {

    @App
    protected XeropanApplication app;

    @Override
    public boolean isLessonSoundsEnabled() {
        return app.getSettings().getLessonSoundsEnabled();
    }
}
