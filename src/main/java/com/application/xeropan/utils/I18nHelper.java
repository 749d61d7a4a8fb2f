package com.application.xeropan.utils;

import com.application.xeropan.android.XeropanApplication;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

/**
 * Links of the legal documents in the app's language. They are pages of the backend, so they
 * follow XeropanApplication.WEB_ENDPOINT_ADDRESS.
 */
@EBean(scope = EBean.Scope.Singleton)
public class I18nHelper {

    @App
    protected XeropanApplication app;

    public String getPPLink() {
        return legalLink("privacy-policy");
    }

    public String getTocLink() {
        return legalLink("terms-and-conditions");
    }

    public String getClassroomPPLink() {
        return legalLink("classroom/privacy-policy");
    }

    public String getClassroomTocLink() {
        return legalLink("classroom/terms-and-conditions");
    }

    public String getNexusPPLink() {
        return legalLink("nexus/privacy-policy");
    }

    public String getNexusTocLink() {
        return legalLink("nexus/terms-and-conditions");
    }

    /**
     * For example "privacy-policy" with the locale "de" gives
     * [endpoint]/legal/privacy-policy?locale=de.
     */
    private String legalLink(String document) {
        return XeropanApplication.WEB_ENDPOINT_ADDRESS + "/legal/" + document + "?locale=" + app.getCurrentLocale();
    }
}
