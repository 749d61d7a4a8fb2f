/*
 * Opens the app's outside destinations from one Activity: web views for certificates and surveys,
 * the Facebook page, the Play Store listing and the in-app review flow. The constructor keeps the
 * same object both as Context and, cast, as Activity, so callers must pass an Activity. Each
 * launcher starts an intent from it, and most then call overridePendingTransition so the new
 * screen slides in from the right. The review path is asynchronous: rateUs(callback) requests
 * review info, launchReviewFlow shows it, and the callback runs when either step ends.
 */
package com.application.xeropan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.application.xeropan.R;
import com.application.xeropan.SettingsActivity;
import com.application.xeropan.SimpleWebViewActivity_;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.dto.IslandProgressionItemDTO;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Singleton scope means one instance for the process, built from the first caller's context; later
 * callers get that same Activity in context and activity.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LinkHelper {
    @App
    XeropanApplication app;

    Context context;
    Activity activity;

    @Bean
    WebServerService webServerService;

    public LinkHelper(Context context) {
        this.context = context;
        // Throws ClassCastException at construction when the context is not an Activity, for
        // example the application context.
        this.activity = (Activity) context;
    }

    private void launchReviewFlow(ReviewManager manager, ReviewInfo reviewInfo,
                                  SimpleSuccessCallback simpleSuccessCallback) {

        // The callback runs on completion whatever the task result, so callers go on the same way
        // whether or not the review sheet appeared.
        manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(task -> {
            if (simpleSuccessCallback != null)
                simpleSuccessCallback.success();
        });
    }

    public void openCertificate(IslandProgressionItemDTO dto) {
        SimpleWebViewActivity_
                .intent(context)
                .title(context.getResources().getString(R.string.Certification_Title))
                .customHtml(dto.getCertification())
                .shareUrl(dto.getPreview())
                .shareHash(dto.getIslandHash())
                .start();
        // Called right after start so this slide animation replaces the default one for this
        // transition.
        activity.overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
    }

    public void openFacebookForLike(int requestCode) {
        String fbUrl = context.getString(R.string.facebook_url);
        String fbPageId = context.getString(R.string.facebook_page_id);

        try {
            ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + fbPageId)), requestCode);
        } catch (Exception e) {
            ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(fbUrl)), requestCode);
        }
    }


    /**
     * Sets survey_complete to 1 on the XActivity before the web view opens, so the flag is set
     * even if the user leaves the survey early; the context must be an XActivity.
     */
    public void openSurvey(int requestCode, String url) {
        ((XActivity) context).setOption("survey_complete", 1);
        SimpleWebViewActivity_
                .intent(context)
                .title(context.getResources().getString(R.string.survey))
                .url(url)
                .startForResult(requestCode);
        activity.overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);

    }

    public void openSurveyForTargetLanguages(Resources resources, String url) {
        SimpleWebViewActivity_
                .intent(context)
                .title(resources.getString(R.string.survey))
                .url(url)
                .disableRefreshLocale(true)
                .start();

        activity.overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
    }

    public void rateUs() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));

        activity.overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
    }

    /**
     * The result arrives in the Activity's onActivityResult under
     * SettingsActivity.RATE_US_RESULT_CODE, unlike rateUs() and update(), which start the same
     * Play Store intent without a result.
     */
    public void rateUsForSettings() {
        ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())),SettingsActivity.RATE_US_RESULT_CODE);
        activity.overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
    }

    public void update() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));

        activity.overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
    }

    /**
     * When context or activity is null the method returns without calling the callback.
     */
    public void rateUs(SimpleSuccessCallback simpleSuccessCallback) {
        // Creates instance of the manager.
        if (context != null && activity != null) {
            ReviewManager manager = ReviewManagerFactory.create(context);
            manager.requestReviewFlow().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    launchReviewFlow(manager, reviewInfo, simpleSuccessCallback);
                } else {
                    // A failed request skips the review sheet but still calls the callback, so the
                    // caller's flow continues.
                    if (simpleSuccessCallback != null)
                        simpleSuccessCallback.success();
                }
            });
        }
    }
}
