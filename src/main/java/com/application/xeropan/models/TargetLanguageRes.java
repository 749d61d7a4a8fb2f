/*
 * Table of learnable target languages. Each entry ties one SelectableLanguageRes to the app
 * languages that may be paired with it, plus four flags fixed at declaration. Lookups resolve an
 * entry by language, falling back to English, or by language code, returning null on no match.
 * getAvailableAppLanguagesByLearnedLanguage builds a display-ordered copy of an entry's app
 * languages. getAvailableLanguages joins the titles of learnable entries into one string.
 */
package com.application.xeropan.models;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum TargetLanguageRes {

    /**
     * The arguments after the list are, in order: availableToLearn, isActive,
     * availableForDktUsers, hasSpecialCharacters. English is the only entry whose own language
     * appears in its app-language list, and the only one with hasSpecialCharacters false.
     */
    ENGLISH_TARGET_LANGUAGE(SelectableLanguageRes.ENGLISH, Arrays.asList(
            SelectableLanguageRes.ENGLISH,
            SelectableLanguageRes.FRENCH,
            SelectableLanguageRes.GERMAN,
            SelectableLanguageRes.ITALIAN,
            SelectableLanguageRes.HUNGARIAN,
            SelectableLanguageRes.SPANISH,
            SelectableLanguageRes.POLISH,
            SelectableLanguageRes.TURKISH,
            SelectableLanguageRes.RUSSIAN,
            SelectableLanguageRes.PORTUGUESE,
            SelectableLanguageRes.INDONESIAN,
            SelectableLanguageRes.KOREAN,
            SelectableLanguageRes.JAPAN,
            SelectableLanguageRes.HINDI,
            SelectableLanguageRes.VIETNAM,
            SelectableLanguageRes.ARABIC,
            SelectableLanguageRes.ROMANIAN
    ), true, true, true, false) ,
    GERMAN_TARGET_LANGUAGE(SelectableLanguageRes.GERMAN, Arrays.asList(
            SelectableLanguageRes.FRENCH,
            SelectableLanguageRes.ITALIAN,
            SelectableLanguageRes.ENGLISH,
            SelectableLanguageRes.HUNGARIAN,
            SelectableLanguageRes.SPANISH,
            SelectableLanguageRes.POLISH,
            SelectableLanguageRes.TURKISH,
            SelectableLanguageRes.RUSSIAN,
            SelectableLanguageRes.PORTUGUESE
    ), true, true, true, true),
    /**
     * French and Spanish are the only entries with availableForDktUsers false.
     */
    FRENCH_TARGET_LANGUAGE(SelectableLanguageRes.FRENCH, Arrays.asList(
            SelectableLanguageRes.ENGLISH,
            SelectableLanguageRes.HUNGARIAN
    ), true, true, false, true),
    SPANISH_TARGET_LANGUAGE(SelectableLanguageRes.SPANISH, Arrays.asList(
            SelectableLanguageRes.ENGLISH,
            SelectableLanguageRes.HUNGARIAN
    ), true, true, false, true);

    private final SelectableLanguageRes targetLanguageRes;
    /**
     * Built with Arrays.asList, so the list is fixed-size and add or remove throw
     * UnsupportedOperationException; the ordering method below works on a copy for this reason.
     */
    private final List<SelectableLanguageRes> availableAppLanguageResList;
    private final boolean availableToLearn;
    private final boolean isActive;
    private final boolean availableForDktUsers;
    private final boolean hasSpecialCharacters;

    TargetLanguageRes(SelectableLanguageRes targetLanguage, List<SelectableLanguageRes> availableAppLanguageResList, boolean availableToLearn, boolean isActive, boolean availableForDktUsers, boolean hasSpecialCharacters) {
        this.targetLanguageRes = targetLanguage;
        this.availableAppLanguageResList = availableAppLanguageResList;
        this.availableToLearn = availableToLearn;
        this.isActive = isActive;
        this.availableForDktUsers = availableForDktUsers;
        this.hasSpecialCharacters = hasSpecialCharacters;
    }

    /**
     * Linear scan in declaration order. A null or unmatched argument yields
     * ENGLISH_TARGET_LANGUAGE, so this never returns null.
     */
    public static TargetLanguageRes findByLanguage(SelectableLanguageRes selectableLanguageRes) {
        for (TargetLanguageRes targetLanguage : TargetLanguageRes.values()) {
            if (targetLanguage.getTargetLanguageRes().equals(selectableLanguageRes)) {
                return targetLanguage;
            }
        }
        return ENGLISH_TARGET_LANGUAGE;
    }

    public static List<SelectableLanguageRes> getAvailableAppLanguagesByLearnedLanguage(SelectableLanguageRes selectableLanguageRes, String motherLanguageCode, Context context) {
        // May resolve to no language; the null check below then skips the reordering.
        SelectableLanguageRes selectableLanguageRes2 = SelectableLanguageRes.findByIdentifier(motherLanguageCode);
        TargetLanguageRes targetLanguageRes = TargetLanguageRes.findByLanguage(selectableLanguageRes);
        List<SelectableLanguageRes> result = targetLanguageRes.getAvailableAppLanguageResList();
        // Copy needed because the enum's list is shared by every caller and fixed-size: sorting in
        // place would reorder it for everyone, and remove or add would throw.
        result = new ArrayList(result);
        try {
            // Orders by localized title, ignoring case, so the order follows the current string
            // resources, not declaration order.
            Collections.sort(result, (lang1, lang2) -> context.getString(lang1.getLanguageTitleRes()).compareToIgnoreCase(context.getString(lang2.getLanguageTitleRes())));

            int actualMotherLanguageIndex = result.indexOf(selectableLanguageRes2);
            // Moves the mother language to the front. Index 0 needs no move and -1 means it is not
            // offered, so both are left as sorted. E.g. sorted [A, B, M, C] with mother M at index
            // 2 becomes [M, A, B, C].
            if (actualMotherLanguageIndex > 0 && selectableLanguageRes2 != null) {
                result.remove(actualMotherLanguageIndex);
                result.add(0, selectableLanguageRes2);
            }
            return result;
        }catch (Exception e) {
            // On any failure, such as a missing string resource, the unsorted enum list itself is
            // returned, not a copy.
            return targetLanguageRes.getAvailableAppLanguageResList();
        }
    }

    public static String getAvailableLanguages(Resources resources) {
        StringBuilder availableLanguagesTextBuilder = new StringBuilder();
        for (TargetLanguageRes targetLanguageRes : TargetLanguageRes.values()) {
            if (targetLanguageRes.isAvailableToLearn()) {
                availableLanguagesTextBuilder.append(resources.getString(targetLanguageRes.getTargetLanguageRes().getLanguageTranslatedTitleRes()).toLowerCase());
                availableLanguagesTextBuilder.append(", ");
            }
        }

        // Drops the trailing ", " left by the loop, so "a, b, " becomes "a, b". With no learnable
        // entry the builder is empty and "" is returned.
        return availableLanguagesTextBuilder.length() > 0 ? availableLanguagesTextBuilder.substring(0, availableLanguagesTextBuilder.length() - 2) : "";
    }

    /**
     * Compares language code strings; returns null when nothing matches, unlike findByLanguage.
     */
    public static TargetLanguageRes getTargetLanguageByLanguageCode(String learningLanguage) {
        for (TargetLanguageRes targetLanguage : TargetLanguageRes.values()) {
            if (targetLanguage.targetLanguageRes.getLanguageCode().equals(learningLanguage)) {
                return targetLanguage;
            }
        }
        return null;
    }

    /**
     * True when any app language of the entry has this code. E.g. French with Hungarian's code
     * gives true, with German's code false.
     */
    public static boolean isAvailableToLearnWithActualMotherLanguage(String motherLanguage, TargetLanguageRes targetLanguageRes) {
        for (SelectableLanguageRes selectableLanguageRes : targetLanguageRes.getAvailableAppLanguageResList()) {
            if (selectableLanguageRes.getLanguageCode().equals(motherLanguage)) {
                return true;
            }
        }

        return false;
    }

    public List<SelectableLanguageRes> getAvailableAppLanguageResList() {
        return availableAppLanguageResList;
    }

    public SelectableLanguageRes getTargetLanguageRes() {
        return targetLanguageRes;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isAvailableForDktUsers() {
        return availableForDktUsers;
    }

    public boolean isAvailableToLearn() {
        return availableToLearn;
    }

    public boolean isHasSpecialCharacters() {
        return hasSpecialCharacters;
    }
}
