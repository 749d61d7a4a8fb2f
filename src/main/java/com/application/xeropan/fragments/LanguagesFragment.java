/*
 * Holds the mode argument, the optional target language and the progress list as state, and
 * rebuilds the adapter from them through refreshLanguages whenever one of them changes and once
 * when the views are bound. The setters may be called before the list exists; their values are
 * kept and shown when init runs.
 */
package com.application.xeropan.fragments;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.adapters.SelectableLanguageListAdapter;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.interfaces.SelectedLanguageManager;
import com.application.xeropan.models.SelectableLanguageModel;
import com.application.xeropan.models.SelectableLanguageRes;
import com.application.xeropan.models.TargetLanguageRes;
import com.application.xeropan.models.dto.LanguageProgressDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.utils.LanguageChooserUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.util.List;

/**
 * One step of the language chooser: the languages that can be learned, with the stars collected
 * in each, or the app languages available for the chosen learned language. A tap is reported to
 * the hosting activity.
 */
@EFragment(R.layout.fragment_languages)
public class LanguagesFragment extends Fragment {

    /**
     * Passed in as a Serializable fragment argument; it decides both which list refreshLanguages
     * builds and which SelectedLanguageManager callback a tap reaches.
     */
    public enum LanguageChooserMode {
        LEARNED_LANGUAGE,
        APP_LANGUAGE
    }

    /**
     * Null when no argument is given, which refreshLanguages and onLanguageClicked treat like
     * LEARNED_LANGUAGE because they only test for APP_LANGUAGE.
     */
    @FragmentArg
    protected LanguageChooserMode languageChooserMode;
    @App
    protected XeropanApplication app;
    @ViewById
    RecyclerView languageList;
    protected SelectableLanguageListAdapter adapter;
    protected List<LanguageProgressDTO> languageProgress;
    protected SelectableLanguageRes targetLanguage;

    @AfterViews
    protected void init() {
        // The adapter is created just before the first refresh; until then refreshLanguages does
        // nothing, which is what lets the setters run early.
        adapter = new SelectableLanguageListAdapter(this::onLanguageClicked, getResources());
        languageList.setLayoutManager(new LinearLayoutManager(getContext()));
        languageList.setAdapter(adapter);
        refreshLanguages();
    }

    /**
     * The learned language chosen in the first step; the app languages are listed for it.
     */
    public void setTargetLanguage(SelectableLanguageRes targetLanguage) {
        this.targetLanguage = targetLanguage;
        refreshLanguages();
    }

    /**
     * Shows the stars the user collected in each learnable language.
     */
    public void updateLanguageProgress(ProfileDTO profile) {
        // profile must not be null; a null progress list is passed on to LanguageChooserUtils as
        // it is.
        languageProgress = profile.getLanguageProgress();
        refreshLanguages();
    }

    protected void refreshLanguages() {
        if (adapter == null) {
            return;
        }
        // Cleared on every refresh so the list is rebuilt from the current state rather than
        // appended to.
        adapter.clear();
        if (languageChooserMode == LanguageChooserMode.APP_LANGUAGE) {
            // Without a target language the app-language list stays empty.
            if (targetLanguage != null) {
                for (SelectableLanguageRes appLanguage : TargetLanguageRes.getAvailableAppLanguagesByLearnedLanguage(targetLanguage, app.getCurrentLocale(), getContext())) {
                    adapter.add(new SelectableLanguageModel(appLanguage, SelectableLanguageModel.Mode.APP_LANGUAGE));
                }
            }
        } else {
            // The learnable list depends on the stored progress and on whether the signed-in user
            // isDktMember; with no signed-in user the flag is false.
            adapter.addAll(LanguageChooserUtils.getLearnableLanguagesAsLanguageModels(languageProgress, app.getSignedInUser() != null && app.getSignedInUser().isDktMember()));
        }
        // A full notify is used because all items were replaced at once.
        adapter.notifyDataSetChanged();
    }

    protected void onLanguageClicked(SelectableLanguageModel model) {
        // Taps are dropped when the hosting activity does not implement SelectedLanguageManager,
        // including when the fragment is detached and getActivity returns null.
        if (getActivity() instanceof SelectedLanguageManager) {
            SelectedLanguageManager selectedLanguageManager = (SelectedLanguageManager) getActivity();
            if (languageChooserMode == LanguageChooserMode.APP_LANGUAGE) {
                selectedLanguageManager.onAppLanguageSelected(model);
            } else {
                selectedLanguageManager.onLearnedLanguageSelected(model);
            }
        }
    }
}
