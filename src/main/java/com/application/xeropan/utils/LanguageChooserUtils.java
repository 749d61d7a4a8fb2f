/*
 * Static helpers that turn a language identifier into course facts and UI: the island count, a
 * text-to-speech locale, a Facebook share URL, whether a learner has real progress, and the
 * ordered list of selectable target languages with their stars. They also open three dialogs
 * through SimplePopupHelper or a survey link through LinkHelper. Each identifier lookup resolves
 * the code with SelectableLanguageRes.findByIdentifier and treats anything but German, French or
 * Spanish as English.
 */
package com.application.xeropan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.application.xeropan.R;
import com.application.xeropan.models.ClickableTextDelegate;
import com.application.xeropan.models.CollectedStarsModel;
import com.application.xeropan.models.ImageSpanDelegate;
import com.application.xeropan.models.SelectableLanguageModel;
import com.application.xeropan.models.SelectableLanguageRes;
import com.application.xeropan.models.TargetLanguageRes;
import com.application.xeropan.models.dto.LanguageProgressDTO;
import com.application.xeropan.presentation.SimpleSuccessCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LanguageChooserUtils {

    /**
     * Island counts per course; getIslandCount picks one, and English serves as the fallback for
     * every other language.
     */
    public static final int SPANISH_LEVEL_COUNTER = 4;
    public static final int FRENCH_LEVEL_COUNTER = 3;
    public static final int ENGLISH_LEVEL_COUNTER = 13;
    public static final int GERMAN_LEVEL_COUNTER = 7;

    private LanguageChooserUtils(){}

    /**
     * True while islandIndex is below the course's count: for French (3), index 2 gives true and
     * index 3 false.
     */
    public static boolean hasNextIsland(String languageCode, int islandIndex) {
        int count = getIslandCount(languageCode);

        return islandIndex < count;
    }

    public static int getIslandCount(String identifier) {
        SelectableLanguageRes language = SelectableLanguageRes.findByIdentifier(identifier);

        switch (language) {
            case GERMAN:
                return GERMAN_LEVEL_COUNTER;
            case FRENCH:
                return FRENCH_LEVEL_COUNTER;
            case SPANISH:
                return SPANISH_LEVEL_COUNTER;
            default:
                return ENGLISH_LEVEL_COUNTER;
        }
    }

    /**
     * Null or empty input returns English without a lookup. German, French and Spanish get their
     * own locales (French and Spanish country-specific ones), and every other language English.
     */
    public static Locale getLocaleForAndroidTTS(String languageCodeName){
        if(languageCodeName==null || languageCodeName.isEmpty()){
            return Locale.ENGLISH;
        }
        SelectableLanguageRes targetLanguage = SelectableLanguageRes.findByIdentifier(languageCodeName);
        switch (targetLanguage){
            case GERMAN:
                return Locale.GERMAN;
            case FRENCH:
                return Locale.FRANCE;
            case SPANISH:
                return new Locale("es", "ES");
            default:
                return Locale.ENGLISH;
        }
    }

    /**
     * True only when a non-null entry names the same language, compared by identity, and is not
     * flagged as a new profile; a null language, a null or empty list, or only new profiles give
     * false.
     */
    public static boolean hasLanguageProgress(SelectableLanguageRes languageRes, List<LanguageProgressDTO> languageProgressDTOs) {
        if (languageRes == null || languageProgressDTOs == null || languageProgressDTOs.size() <= 0) {
            return false;
        }
        for (LanguageProgressDTO languageProgressDTO : languageProgressDTOs) {
            if (languageProgressDTO != null && languageProgressDTO.getLearnedLanguage() == languageRes && !languageProgressDTO.isNewProfile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns each non-null progress entry into a CollectedStarsModel keyed by its language code,
     * then hands the list to the private overload; a null list yields every language without
     * stars.
     */
    public static ArrayList<SelectableLanguageModel> getLearnableLanguagesAsLanguageModels(List<LanguageProgressDTO> languageProgressDTOs, boolean availableForDktOnly) {
        ArrayList<CollectedStarsModel> collectedStarsModels = new ArrayList<>();
        if (languageProgressDTOs != null) {
            for (LanguageProgressDTO lapro : languageProgressDTOs) {
                if (lapro != null) {
                    collectedStarsModels.add(new CollectedStarsModel(lapro.getLearnedLanguage().getLanguageCode(), lapro.getCollectedStars(), lapro.getMaxStars()));
                }
            }
        }
        return getLearnableLanguagesAsLanguageModels(collectedStarsModels, availableForDktOnly);
    }

    /**
     * Output follows the order of TargetLanguageRes.values(), not the input order, with one model
     * per target language that passes the filter. Languages found in the stars map get their stars
     * attached, and the rest get a plain model. With availableForDktOnly set, languages not marked
     * available for Dkt users are skipped in both branches.
     */
    private static ArrayList<SelectableLanguageModel> getLearnableLanguagesAsLanguageModels(ArrayList<CollectedStarsModel> languagesStarsCollected, boolean availableForDktOnly) {
        ArrayList<SelectableLanguageModel> selectableLanguageModels = new ArrayList<>();
        HashMap<SelectableLanguageRes, CollectedStarsModel> language2stars = new HashMap<>();
        if (languagesStarsCollected != null && !languagesStarsCollected.isEmpty()) {
            for (CollectedStarsModel starsModel : languagesStarsCollected) {
                // Codes resolving to the same language overwrite each other, so the last such
                // entry in the list wins.
                language2stars.put(SelectableLanguageRes.findByIdentifier(starsModel.getLanguageCode()), starsModel);
            }
        }
        for (TargetLanguageRes learnableLang : TargetLanguageRes.values()) {
            if (language2stars.containsKey(learnableLang.getTargetLanguageRes())) {
                if (availableForDktOnly && !learnableLang.isAvailableForDktUsers()) {
                    continue;
                }
                selectableLanguageModels.add(new SelectableLanguageModel(learnableLang.getTargetLanguageRes(), language2stars.get(learnableLang.getTargetLanguageRes())));
            } else {
                if (availableForDktOnly && !learnableLang.isAvailableForDktUsers()) {
                    continue;
                }
                selectableLanguageModels.add(new SelectableLanguageModel(learnableLang.getTargetLanguageRes()));
            }
        }
        return selectableLanguageModels;
    }

    /**
     * Does nothing if context, res or the helper is null. The message embeds the translated name
     * of the target language. The next button closes the helper's dialogs and then runs
     * selectEnglishCallback, while the cancel path runs oldLanguageCallback; either callback may
     * be null.
     */
    public static void showForceEnglish(@Nullable Context context, @Nullable final Resources res, TargetLanguageRes targetLanguage, @Nullable final SimplePopupHelper simplePopupHelper, final SimpleSuccessCallback selectEnglishCallback, final SimpleSuccessCallback oldLanguageCallback) {
        if (context == null || simplePopupHelper == null || res == null) {
            return;
        }
        simplePopupHelper.showUXDialog(context, new UXDialogManager.Builder()
                .setTitle(res.getString(R.string.force_english_popup_title))
                .setTitleBottomPadding(Math.round(context.getResources().getDimension(R.dimen.Can_not_find_language_popUp_titleBottomPadding)))
                .setMessage(res.getString(R.string.force_english_popup_message,context.getString(targetLanguage.getTargetLanguageRes().getLanguageTranslatedTitleRes())))
                .setNextButtonText(res.getString(R.string.force_english_popup_button))
                .setNextButtonTopMargin(Math.round(context.getResources().getDimension(R.dimen.Can_not_find_language_popUp_nextButtonTopMargin)))
                .setNextButtonListener(dialog -> {
                    simplePopupHelper.closeDialogs();
                    if (selectEnglishCallback != null) {
                        selectEnglishCallback.success();
                    }
                })
                .setCancelButtonText(res.getString(R.string.force_english_popup_secondary))
                .preventCancelCallbackInvokeOnDismiss()
                .setCancelCallback(() -> {
                    if (oldLanguageCallback != null) {
                        oldLanguageCallback.success();
                    }
                })
                .build(), true);
    }

    /**
     * Only the context is required; a null res or helper is passed on to openSurvey, which skips
     * closing dialogs when the helper is null.
     */
    public static void showAskLearnableLanguageSuggestionDialog(@Nullable Context context, @Nullable Resources res, @Nullable SimplePopupHelper simplePopupHelper) {
        if (context == null) {
            return;
        }
        String destinationUrl = context.getResources().getString(R.string.ask_learnable_language_suggestion_dialog_url);
        openSurvey(context, res, simplePopupHelper, destinationUrl);
    }

    /**
     * Returns early for a null context, res or helper.
     */
    public static void showCantFindNativeLanguageDialog(@Nullable Context context, @Nullable Resources res, @Nullable SimplePopupHelper simplePopupHelper) {
        if (context == null || simplePopupHelper == null || res == null) {
            return;
        }
        simplePopupHelper.showUXDialog(context, new UXDialogManager.Builder()
                .setTitle(res.getString(R.string.Cant_Find_Language_Dialog_Title))
                .setTitleBottomPadding(Math.round(context.getResources().getDimension(R.dimen.Can_not_find_language_popUp_titleBottomPadding)))
                .setMessage(res.getString(R.string.Cant_Find_Language_Dialog_Message))
                .setNextButtonText(res.getString(R.string.Cant_Find_Language_Dialog_Next_Button))
                .setNextButtonTopMargin(Math.round(context.getResources().getDimension(R.dimen.Can_not_find_language_popUp_nextButtonTopMargin)))
                .setImageSpanDelegate(new ImageSpanDelegate(res.getString(R.string.Cant_Find_Language_Dialog_Flag_Key), R.drawable.ux_login_flag_en, R.dimen.level_jump_popup_span_icon_size))
                .setClickableTextDelegate(new ClickableTextDelegate(res.getString(R.string.mailAdress), () -> {
                    // Tapping the address opens an app chooser for an ACTION_SENDTO mailto intent
                    // built from the same address string; the next button only closes the dialog.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto: " + res.getString(R.string.mailAdress)));
                    context.startActivity(Intent.createChooser(intent, res.getString(R.string.Send_Email)));
                }))
                .setNextButtonListener(dialog -> simplePopupHelper.closeDialogs())
                .showCloseButton()
                .build(), true);
    }

    /**
     * Closes the helper's dialogs first, then passes res and the URL to a new LinkHelper built on
     * the context.
     */
    private static void openSurvey(@Nullable Context context, @Nullable Resources res, @Nullable SimplePopupHelper simplePopupHelper, String destinationUrl) {
        if (context == null) {
            return;
        }

        if (simplePopupHelper != null) {
            simplePopupHelper.closeDialogs();
        }

        LinkHelper linkHelper = new LinkHelper(context);
        linkHelper.openSurveyForTargetLanguages(res, destinationUrl);
    }

    /**
     * A null context gives an empty string; otherwise the share URL string for French, Spanish or
     * German, and the English one for any other language.
     */
    public static String getFacebookShareUrl(Context context, String targetLanguageCode) {
        String facebookUrl = "";
        if (context != null) {
            SelectableLanguageRes targetLanguage = SelectableLanguageRes.findByIdentifier(targetLanguageCode);
            switch (targetLanguage) {
                case FRENCH:
                    facebookUrl = context.getResources().getString(R.string.share_on_facebook_fr);
                    break;
                case SPANISH:
                    facebookUrl = context.getResources().getString(R.string.share_on_facebook_es);
                    break;
                case GERMAN:
                    facebookUrl = context.getResources().getString(R.string.share_on_facebook_de);
                    break;
                default:
                    facebookUrl = context.getResources().getString(R.string.share_on_facebook_en);
                    break;
            }
        }
        return facebookUrl;
    }
}
