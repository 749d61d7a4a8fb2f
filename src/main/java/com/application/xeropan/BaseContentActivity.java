/*
 * Base screen for lesson content that manages sample-lesson mode, a temporary locale, a one-time
 * low-volume hint, a large-font dialog, and network calls that switch the learned language and
 * fetch classroom assignments. onCreate chooses sample mode from the intent action or from the
 * sampleLessonId extra, then picks the settings manager. onStart and onStop switch the locale to
 * the sample language and back. getLanguageProfile saves the current learned language;
 * hasLanguageCollision and updateLanguageProfile later read that saved value. Subclasses supply
 * the lesson and decide how results are shown.
 */
package com.application.xeropan;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.application.xeropan.classroom.model.AssignmentResponse;
import com.application.xeropan.classroom.model.StudentNotFoundEvent;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ResourceManager;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.FontScaleIncreasedDialogHandledEvent;
import com.application.xeropan.interfaces.DialogCallback;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.tests.LessonSettingsManager;
import com.application.xeropan.tests.LessonSettingsManagerImpl_;
import com.application.xeropan.tests.SampleLessonSettingsManagerImpl_;
import com.application.xeropan.tests.TestVolumeHelper;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UXDialogManager;
import com.application.xeropan.utils.UiUtils;

import java.util.Locale;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity
public abstract class BaseContentActivity extends XActivity {

    @Bean
    protected LessonManager lessonManager;

    @Bean
    protected TestVolumeHelper testVolumeHelper;

    @Bean
    protected ResourceManager resourceManager;

    /**
     * Minimum font scale that counts as enlarged: 1.35 or more qualifies, so 1.3 does not show the
     * dialog.
     */
    private static final float FONT_SCALE_FIRST_LEVEL_VALUE = 1.35f;

    /**
     * Empty means no explicit sample language, and onStart then leaves the locale alone.
     */
    @Extra
    protected String sampleLessonLanguageCode = "";

    /**
     * -1 means a normal lesson; isSampleLesson tests > -1, so id 0 is still a sample lesson.
     */
    @Extra
    protected int sampleLessonId = -1;

    /**
     * Captured once at creation and sent as the first argument to updateLanguage.
     */
    protected String originalLanguageId;
    /**
     * Assigned only when an assignments request fails, so a later StudentNotFoundEvent can still
     * show the result.
     */
    protected LessonResultResponse lessonResultResponseToSave;
    protected boolean canShowTurnUpVolumeMessage = true;
    protected LessonSettingsManager lessonSettingsManager;
    /**
     * Set when the font dialog is accepted, so the handled event fires after the user returns from
     * system settings.
     */
    protected boolean hasToFireFontScaleIncreasedDialogHandledEventOnNextResume;
    protected UserDTO user;

    /**
     * Stays empty until getLanguageProfile runs; any non-empty value makes hasLanguageCollision
     * report a collision.
     */
    private String appLearnedLanguageId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (app.getSignedInUser() != null) {
            originalLanguageId = app.getSignedInUser().getLanguageCode();
        }

        // A non-empty intent action takes precedence, and the sampleLessonId extra is used only
        // when there is none; an unrelated action leaves the lesson in normal mode.
        if (isSampleLessonFromIntent()) {
            handleIntentAction(getIntent().getAction());
        } else if (sampleLessonId != -1) {
            initSampleLessonResources();
        }

        // Runs after the sample setup, which may already have installed the sample settings
        // manager; the regular manager is only a fallback.
        if (lessonSettingsManager == null) {
            lessonSettingsManager = LessonSettingsManagerImpl_.getInstance_(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the collision flag that hasLanguageCollision may have set for this screen.
        app.setUserInLanguageCollision(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        handleTurnUpVolumeMessage();

        if (hasToFireFontScaleIncreasedDialogHandledEventOnNextResume) {
            // Reset before triggering, so one acceptance produces exactly one event.
            hasToFireFontScaleIncreasedDialogHandledEventOnNextResume = false;
            ServiceBus.triggerEvent(new FontScaleIncreasedDialogHandledEvent());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, which restores the app locale whenever the screen is hidden.
        if(isSampleLesson() && !sampleLessonLanguageCode.isEmpty()) {
            changeLanguage(sampleLessonLanguageCode);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(isSampleLesson()) {
            changeLanguage(app.getCurrentLocale());
        }
    }

    /**
     * Changes the process-wide default Locale as well as this activity's resource configuration.
     */
    private void changeLanguage(String languageStr){
        Locale locale = new Locale(languageStr);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }


    public boolean isSampleLesson() {
        return sampleLessonId > -1;
    }

    protected void handleIntentAction(String action) {

        // The action must be non-null, because switching on a null String throws
        // NullPointerException; onCreate calls this only after isSampleLessonFromIntent. Other
        // actions do nothing.
        switch (action) {
            case "com.application.xeropan.VIEW_SAMPLE_TEST":
            case "com.application.xeropan.VIEW_SAMPLE_TEACHBOT_TEST":
                handleSampleLessonIntentAction();
                break;
        }

    }

    private void handleSampleLessonIntentAction() {
        // A missing extra gives -1, which leaves the lesson in normal mode.
        int sampleTestId = getIntent().getIntExtra("sample_test_id", -1);
        if (sampleTestId > -1) {
            //set sample test id and language code
            sampleLessonId = sampleTestId;

            // Falls back to the app's current locale when the language extra is missing or empty.
            if(getIntent().getStringExtra("sample_test_language_code") != null &&
                    !getIntent().getStringExtra("sample_test_language_code").isEmpty()
            ) {
                sampleLessonLanguageCode = getIntent().getStringExtra("sample_test_language_code");
            } else {
                sampleLessonLanguageCode = app.getCurrentLocale();
            }

            // init similar resources
            initSampleLessonResources();
        }
    }

    private void initSampleLessonResources() {
        // The sample language selects which web server service the lesson manager uses; an empty
        // code falls back to the app locale.
        if(lessonManager != null) {
            // this will set the correct webserverservice

            lessonManager.setLanguageSampleTestWebServerService(
                    !sampleLessonLanguageCode.isEmpty() ?
                            sampleLessonLanguageCode :
                            app.getCurrentLocale()
            );
        }

        // onCreate calls this before its own null check, so the sample manager wins in sample
        // mode.
        if(lessonSettingsManager == null) {
            lessonSettingsManager = SampleLessonSettingsManagerImpl_.getInstance_(this);

        }

    }

    private boolean isSampleLessonFromIntent() {
        return getIntent() != null && getIntent().getAction() != null && !getIntent().getAction().isEmpty();
    }

    protected abstract LessonDTO provideLessonDTO();

    protected abstract LessonDTO provideLessonForFontScaleCheck();

    protected void handleTurnUpVolumeMessage() {
        if (canShowTurnUpVolumeMessage) {

            try {
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Any exception from the audio lookup or the helper is printed and swallowed, so
                // onResume still completes.
                if (testVolumeHelper.needShowTurnUpVolumeMessage(audio)) {
                    Toast.makeText(this, getResources().getString(R.string.turn_up_volume_message), Toast.LENGTH_LONG).show();
                    testVolumeHelper.setTurnUpVolumeMessageShowed(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Cleared even when no toast was shown, so the volume check runs only on the first resume
        // of this instance.
        canShowTurnUpVolumeMessage = false;

    }

    @Override
    @Subscribe
    public void onStudentNotFoundEvent(StudentNotFoundEvent studentNotFoundEvent) {
        super.onStudentNotFoundEvent(studentNotFoundEvent);
        // Shows the response saved by the last failed getOpenAssignments call, or null if none has
        // failed.
        showResult(lessonResultResponseToSave);
    }

    protected void checkFontScale() {
        if (hasToShowFontScaleIncreasedDialog()) {
            showSystemFontScaleIsNotDefaultDialog(new DialogCallback() {
                @Override
                public void onDialogAccepted(SimplePopupHelper simplePopupHelper) {
                    app.getSettings().setFontSizeScalePopupShown(true);
                    setOption("font_size_scale_popup_shown", 1);

                    // if the dialog is accepted, then the settings will be opened
                    // and put a flag on that it needs to be fired on resume.
                    hasToFireFontScaleIncreasedDialogHandledEventOnNextResume = true;
                    // The handled event is deferred to onResume, after the user comes back from
                    // display settings.
                    startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
                }

                @Override
                public void onDialogCanceled() {
                    app.getSettings().setFontSizeScalePopupShown(true);
                    simplePopupHelper.closeDialogs();
                    // On cancel the event fires at once, because the user does not leave the app.
                    ServiceBus.triggerEvent(new FontScaleIncreasedDialogHandledEvent());
                }
            });
        }
    }

    public boolean hasToShowFontScaleIncreasedDialog() {
        float currentFontScale = UiUtils.getFontScale(this);

        // True only when all three hold: scale at least 1.35, popup not shown before, and lesson
        // absent or not an onboarding lesson. Example: scale 1.4, first time, regular lesson gives
        // true; the same with an onboarding lesson gives false.
        return currentFontScale >= FONT_SCALE_FIRST_LEVEL_VALUE
                && !app.getSettings().getFontSizeScalePopupShown()
                && ((provideLessonDTO() != null && provideLessonDTO().getLessonType() != LessonType.ONBOARDING_LESSON)
                || provideLessonDTO() == null);
    }


    protected void showSystemFontScaleIsNotDefaultDialog(final DialogCallback callback) {
        // If another popup is already showing, nothing is displayed and the callback never runs,
        // so no handled event is fired.
        if (getSimplePopupHelper() != null && !getSimplePopupHelper().isShowing()) {
            UXDialogManager uxDialogManager = new UXDialogManager.Builder()
                    .setTitle(getString(R.string.font_scale_increased_dialog_title))
                    .setTitleBottomPadding(Math.round(getResources().getDimension(R.dimen.Can_not_find_language_popUp_titleBottomPadding)))
                    .setMessage(getString(R.string.font_scale_increased_dialog_description))
                    .setNextButtonText(getString(R.string.font_scale_increased_dialog_main_cta_text))
                    .setNextButtonTopMargin(Math.round(getResources().getDimension(R.dimen.Can_not_find_language_popUp_nextButtonTopMargin)))
                    .setNextButtonListener(view -> {
                        // The dialog closes before the callback runs, and both buttons do this.
                        getSimplePopupHelper().closeDialogs();
                        if (callback != null) {
                            callback.onDialogAccepted(simplePopupHelper);
                        }
                    })
                    .setCancelButtonText(getString(R.string.font_scale_increased_dialog_secondary_cta_text))
                    .setCancelCallback(() -> {
                        getSimplePopupHelper().closeDialogs();
                        if (callback != null) {
                            callback.onDialogCanceled();
                        }
                    })
                    .build();

            getSimplePopupHelper().showUXDialog(this, uxDialogManager, false);
        }
    }

    /**
     * AndroidAnnotations runs this on the UI thread; the check below skips the request once the
     * activity is finishing.
     */
    @UiThread
    protected void getLanguageProfile(final BaseContentLanguageProfileManager callback, String languageCode) {
        if(isFinishing()){
            return;
        }

        // Saves the user's current learned language before another language's profile is
        // requested; updateLanguageProfile sends it back later. Requires app.getSignedInUser() to be
        // non-null.
        appLearnedLanguageId = app.getSignedInUser().getLearnedLanguageCode();

        // A network failure passes the Retrofit error to onError, while a missing or invalid
        // profile calls onError with null.
        webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), languageCode, new Callback<ProfileDTO>() {

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                if (callback != null) {

                    if (profileDTO != null && profileDTO.isValid()) {
                        callback.onSuccess(profileDTO.getUser());
                    } else {
                        callback.onError(null);
                    }
                }
            }
        });
    }

    /**
     * AndroidAnnotations runs this off the UI thread; it sends the creation-time language and the
     * learned language saved by getLanguageProfile.
     */
    @Background
    protected void updateLanguageProfile(final BaseContentLanguageProfileManager callback) {

        webServerService.updateLanguage(originalLanguageId, appLearnedLanguageId, new Callback<ProfileDTO>() {

            @Override
            public void failure(RetrofitError error) {

                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                if (callback != null) {
                    if (profileDTO != null && profileDTO.isValid()) {
                        // The app's user is replaced before the caller is notified, so onSuccess
                        // sees the updated user.
                        app.setUser(profileDTO.getUser());
                        callback.onSuccess(profileDTO.getUser());
                    } else {
                        callback.onError(null);
                    }
                }
            }
        });
    }

    protected abstract void showResult(LessonResultResponse response);

    @Background
    protected void getOpenAssignments(final LessonResultResponse response) {

        // Requires a signed-in user; the request is keyed by that user's id.
        classRoomWebServerService.getOpenAssignments(app.getSignedInUser().getId(), new Callback<AssignmentResponse>() {

            @Override
            public void failure(RetrofitError error) {
                lessonResultResponseToSave = response;
                // The error handler receives a retry that repeats this same request with the same
                // response.
                ClassRoomErrorHandler.handleError(error, BaseContentActivity.this, () -> getOpenAssignments(response));
            }

            @Override
            public void success(AssignmentResponse assignmentResponse, Response response1) {
                // The stored assignment list is replaced only when the response contains one,
                // while showResult runs either way.
                if (assignmentResponse != null && assignmentResponse.getAssignments() != null) {
                    ClassRoomDataHolder.setAssignmentList(assignmentResponse.getAssignments());
                }

                showResult(response);
            }
        });
    }

    protected boolean hasLanguageCollision(LessonDTO lessonDTO) {

        if(lessonDTO != null
                && lessonDTO.getLessonContentLanguageId() != null
                && app.getSignedInUser() != null
                && !isSampleLesson())
        {
            // Example: content "de" with learned "en" is a collision, and so is matching content
            // after getLanguageProfile has stored a learned language.
            boolean hasCollision = !lessonDTO.getLessonContentLanguageId().equals(app.getSignedInUser().getLearnedLanguageCode()) || !appLearnedLanguageId.isEmpty();
            app.setUserInLanguageCollision(hasCollision);
            // Passes the saved learned language even when it is still empty.
            resourceManager.setAppLearnedLanguage(appLearnedLanguageId);
            return hasCollision;
        } else {
            // Sample lessons, a missing lesson or language, or no signed-in user never count as a
            // collision.
            app.setUserInLanguageCollision(false);
            return false;
        }

    }

    /**
     * Callers must handle a null error in onError, which means the response was missing or
     * invalid.
     */
    public interface BaseContentLanguageProfileManager {

        void onSuccess(UserDTO userDTO);

        void onError(RetrofitError error);
    }

    public LessonSettingsManager getLessonSettingsManager() {
        return lessonSettingsManager;
    }

    public String getLanguageCode() {
        // Returns an empty string when the subclass provides no lesson.
        return provideLessonDTO() != null ? provideLessonDTO().getLessonContentLanguageId() : "";
    }
}
