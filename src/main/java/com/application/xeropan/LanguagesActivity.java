/*
 * Runs a two-step language chooser: the first fragment picks the language to learn, and the second
 * picks the app language. Picking a learned language stores it, passes it to the app-language
 * fragment and moves to that step. Picking an app language sends both codes to the server in the
 * background, and on success restarts the app from the splash screen. On start, the profile's
 * language progress is loaded in the background, stored in profile and handed to the
 * learned-language fragment. updateLanguage refuses to run until that profile is present.
 */
package com.application.xeropan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.LanguagesFragment;
import com.application.xeropan.fragments.LanguagesFragment_;
import com.application.xeropan.interfaces.SelectedLanguageManager;
import com.application.xeropan.models.SelectableLanguageModel;
import com.application.xeropan.models.SelectableLanguageRes;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.LanguageChooserUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_languages)
public class LanguagesActivity extends XActivity implements SelectedLanguageManager {

    @ViewById
    protected FrameLayout fragmentContainer;

    @ViewById
    protected LinearLayout backButtonContainer;

    @ViewById
    protected TextView navigationCounter;

    /**
     * Stays null until the language-progress request succeeds with a valid profile, and it is only
     * written on the UI thread.
     */
    private ProfileDTO profile;

    /**
     * The learned language chosen in the first step; it is kept across recreation, and
     * updateLanguage reports an error while it is null.
     */
    @InstanceState
    protected SelectableLanguageRes targetLanguage;

    /**
     * Holds the learned-language fragment at index 0 and the app-language fragment at index 1, so
     * the step shown is selectedIndex + 1.
     */
    protected ArrayList<Fragment> fragments;

    /**
     * Starts at 0, so a fresh screen opens on the learned-language step.
     */
    protected int selectedIndex;

    protected Fragment selectedFragment;
    protected LanguagesFragment appLanguageFragment;
    protected LanguagesFragment learnedLanguageFragment;

    /**
     * Chooses which analytics event is sent after a successful update.
     */
    @Extra
    protected boolean fromSettings;

    /**
     * Tags used to find the same fragment instances again after the activity is recreated.
     */
    private static final String SELECTED_LANGUAGE_FRAGMENT = "selected_language_fragment";
    private static final String TARGET_LANGUAGE_FRAGMENT = "target_language_fragment";
    private static final String KEY_SELECTED_INDEX = "key_selected_index";

    private static final String SETTINGS_NAME = "language_settings";

    /**
     * Runs off the main thread; a valid profile goes on to updateLanguageProgress, and any failure
     * shows an error dialog whose retry repeats this request.
     */
    @Background
    protected void getLanguageProgress() {
        webServerService.getProfileWithScopes(ProfileScopes.getForLanguageProgress(), new Callback<ProfileDTO>() {
            @Override
            public void failure(RetrofitError error) {
                // Uses the cause's text when there is one; the failure(null) call from success
                // always falls to the generic error string.
                String message = error != null && error.getCause() != null ? error.getCause().toString() : getResources().getString(R.string.baseError);
                DialogMessage errorMessage = new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        // Skips the retry if the activity is already closing.
                        if(!isFinishing()) {
                            getLanguageProgress();
                        }
                    }
                });
                handleError(errorMessage);
            }

            @Override
            public void success(ProfileDTO _profile, Response response) {
                // A null or invalid profile is reported like a failed request, with a retry.
                if( _profile != null && _profile.isValid()) {
                    updateLanguageProgress(_profile);
                } else {
                    failure(null);
                }
            }
        });
    }

    /**
     * Runs after onCreate has built the fragments list, so selectedIndex, whether 0 or restored,
     * picks the fragment to show.
     */
    @AfterViews
    protected void init(){
        selectedFragment = fragments.get(selectedIndex);
        selectFragment(selectedFragment);
        backButtonContainer.setOnClickListener(view -> {if(!isFinishing()) onBackPressed();});
        getLanguageProgress();
    }

    @Override
    public void onAppLanguageSelected(SelectableLanguageModel language) {
        updateLanguage(language.getLanguageRes());
    }

    /**
     * On the app-language step, going back returns to the learned-language step; only from the
     * first step does it leave the screen, with a slide animation.
     */
    @Override
    public void  onBackPressed() {
        if (selectedIndex > 0){
            selectFragment(fragments.get(selectedIndex - 1));
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.activity_left_to_right_in, R.anim.activity_left_to_right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments are added only on a fresh start; after recreation the FragmentManager already
        // holds them, and adding them again would create duplicates in the container.
        if (savedInstanceState == null){
            appLanguageFragment = LanguagesFragment_.builder().languageChooserMode(LanguagesFragment.LanguageChooserMode.APP_LANGUAGE).build();
            learnedLanguageFragment = LanguagesFragment_.builder().languageChooserMode(LanguagesFragment.LanguageChooserMode.LEARNED_LANGUAGE).build();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragmentContainer, appLanguageFragment, SELECTED_LANGUAGE_FRAGMENT);
            fragmentTransaction.add(R.id.fragmentContainer, learnedLanguageFragment, TARGET_LANGUAGE_FRAGMENT);
            fragmentTransaction.commit();
        } else{
            appLanguageFragment = (LanguagesFragment) getSupportFragmentManager().findFragmentByTag(SELECTED_LANGUAGE_FRAGMENT);
            learnedLanguageFragment = (LanguagesFragment) getSupportFragmentManager().findFragmentByTag(TARGET_LANGUAGE_FRAGMENT);
            selectedIndex = savedInstanceState.getInt(KEY_SELECTED_INDEX);
        }

        // Rebuilt on every create from the current fragment references, always in learned-then-app
        // order.
        fragments = new ArrayList<>();
        fragments.add(learnedLanguageFragment);
        fragments.add(appLanguageFragment);
    }

    /**
     * Does nothing if the app-language fragment is missing; otherwise it records the target and
     * shows step two, index 1.
     */
    @Override
    public void onLearnedLanguageSelected(SelectableLanguageModel language) {
        if(appLanguageFragment != null) {
            targetLanguage = language.getLanguageRes();
            appLanguageFragment.setTargetLanguage(targetLanguage);
            selectFragment(appLanguageFragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // selectedIndex is not an @InstanceState field, so it is saved here and read back in
        // onCreate.
        outState.putInt(KEY_SELECTED_INDEX, selectedIndex);
    }

    /**
     * Matches by identity. For example, passing appLanguageFragment shows index 1, hides index 0,
     * sets selectedIndex to 1 and the counter to 2. A fragment not in the list would hide
     * everything and leave selectedIndex unchanged.
     */
    protected void selectFragment(Fragment fragment){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.shared_z_axis_in_anim, R.animator.shared_z_axis_out_anim);
        for (int i = 0; i < fragments.size(); ++i){
            Fragment currentFragment = fragments.get(i);
            if (fragment == currentFragment){
                selectedIndex = i;
                fragmentTransaction.show(currentFragment);
            } else {
                fragmentTransaction.hide(currentFragment);
            }
        }
        fragmentTransaction.commit();
        navigationCounter.setText(getString(R.string.Language_Chooser_Nav_Counter, selectedIndex+1));

    }

    /**
     * Posted to the UI thread because callers run in the background; retry reruns updateLanguage
     * with the same app language.
     */
    @UiThread
    protected void showErrorAtLanguageUpdate(SelectableLanguageRes language, String message) {
        if(!isFinishing()) {
            DialogMessage errorMessage = new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    if(!isFinishing()) {
                        updateLanguage(language);
                    }
                }
            });
            handleError(errorMessage);
        }
    }

    /**
     * Called with the app language; it needs targetLanguage from the first step and the profile
     * loaded by getLanguageProgress.
     */
    @Background
    protected void updateLanguage(SelectableLanguageRes language) {
        if(targetLanguage == null || language == null || profile == null) {
            showErrorAtLanguageUpdate(language, getResources().getString(R.string.baseError));
            return;
        }
        // The old island and content language are captured so the failure callback can restore
        // them.
        int oldIsland = app.getCurrentIsland();
        // Only when the learned language really changes: it marks the pending change and resets
        // the last island to -1. If the profile has no progress in the target, it also asks for
        // the level chooser.
        if (targetLanguage != null && !app.getSignedInUser().getLearnedLanguageCode().equals(targetLanguage.getLanguageCode())) {
            app.getSettings().setPendingLearnedLanguageChangeLanguageId(targetLanguage.getLanguageCode());
            app.setLastVisitedIsland(-1);
            if (!LanguageChooserUtils.hasLanguageProgress(targetLanguage, profile.getLanguageProgress())) {
                app.getSettings().setNeedShowLevelChooserForPendingLearnedLanguageChange(true);
            }
        }
        // Tracked only when the app language differs from the current locale; an analytics
        // exception is printed and does not stop the update.
        if (!language.getLanguageCode().equals(app.getCurrentLocale())){
            try {
                AnalyticsManager_
                        .getInstance_(this)
                        .trackEvent(AnalyticsManager.CTAEvent.CHOOSE_LANGUAGE_SETTINGS_MOTHER.setLabel(language.getLanguageCode()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String oldContentLanguageId = app.getContentLanguage();

        // Sends the app language code first and the learned language code second.
        webServerService.updateLanguage(
                language.getLanguageCode(),
                targetLanguage.getLanguageCode(),
                new Callback<ProfileDTO>() {
                    @Override
                    public void success(ProfileDTO _profile, Response response) {
                        // The new languages are applied locally only after the server accepts
                        // them.
                        app.setContentLanguage(targetLanguage.getLanguageCode());
                        app.changeLocale(language.getLanguageCode());
                        try {
                            AnalyticsManager.CTAEvent cta = fromSettings ?
                                    AnalyticsManager.CTAEvent.CHOOSE_LANGUAGE_SETTINGS_LEARN :
                                    AnalyticsManager.CTAEvent.CHOOSE_LANGUAGE_PROFILE;
                            AnalyticsManager_
                                    .getInstance_(LanguagesActivity.this)
                                    .trackEvent(cta.setLabel(targetLanguage.getLanguageCode()));
                        } catch (Exception e) {
                        }

                        // Restart the app from the splash screen so the new languages are applied
                        Handler handler = new Handler(Looper.getMainLooper());
                        // After 100 ms it starts the splash screen in a new, cleared task and
                        // exits the process, so the whole app reloads with the new settings.
                        handler.postDelayed(() -> {
                            SplashActivity_.intent(LanguagesActivity.this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                            Runtime.getRuntime().exit(0);
                        }, 100);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Undoes the pending learned-language change and restores the previous
                        // content language and island before offering a retry.
                        Log.d("ERROR", String.valueOf(error != null ? error.getMessage() : null));
                        app.getSettings().setPendingLearnedLanguageChangeLanguageId("");
                        app.getSettings().setNeedShowLevelChooserForPendingLearnedLanguageChange(false);
                        app.setContentLanguage(oldContentLanguageId);
                        app.setLastVisitedIsland(oldIsland);
                        String message = error != null && error.getCause() != null ? error.getCause().toString() : getResources().getString(R.string.baseError);
                        showErrorAtLanguageUpdate(language, message);
                    }
                });
    }

    /**
     * Runs on the UI thread, so the profile write and the fragment update happen there; a null
     * profile or missing fragment is ignored.
     */
    @UiThread
    protected void updateLanguageProgress(ProfileDTO _profile) {
        if( _profile != null && learnedLanguageFragment != null ) {
            profile = _profile;
            learnedLanguageFragment.updateLanguageProgress(_profile);
        }
    }

}
