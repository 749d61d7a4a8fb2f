package com.application.xeropan.dkt;

import com.application.xeropan.android.XeropanApplication;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

/**
 * Answers what kind of session the user has: whether they belong to DKT (the school platform)
 * and whether DKT login is offered in the app's language.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SessionManager {

    private static final String HUNGARIAN = "hu";
    private static final String ENGLISH = "en";

    @App
    protected XeropanApplication app;

    public boolean isDktMember() {
        return app.getSignedInUser() != null && app.getSignedInUser().isDktMember();
    }

    public boolean isHungarianOrEnglishLocale() {
        String locale = app.getCurrentLocale();
        return HUNGARIAN.equals(locale) || ENGLISH.equals(locale);
    }

    /**
     * DKT login is offered on onboarding only in the languages DKT serves.
     */
    public boolean showDktLoginButtonOnOnBoarding() {
        return isHungarianOrEnglishLocale();
    }
}
