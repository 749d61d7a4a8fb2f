/*
 * Enumerates the selectable languages. Each is tied to a two-letter code, a flag drawable, two
 * string resources for its title and a second locale-style code. A static lookup resolves a code
 * string to a constant and falls back to ENGLISH. The icon and translated-title helpers call that
 * lookup, so they share its fallback.
 */
package com.application.xeropan.models;

import android.content.Context;

import com.application.xeropan.R;

public enum SelectableLanguageRes {

    /**
     * Only ENGLISH, GERMAN, SPANISH and FRENCH carry their own srLanguageCode; the other 13
     * constants use en-US.
     */
    ENGLISH(
            "en",
            R.drawable.ux_login_flag_en,
            R.string.gameHudItem_LANG_EN,
            R.string.selectable_language_en,
            "en-US"
    ),
    GERMAN(
            "de",
            R.drawable.ux_login_flag_de,
            R.string.gameHudItem_LANG_DE,
            R.string.selectable_language_de,
            "de-DE"
    ),
    SPANISH(
            "es",
            R.drawable.ux_login_flag_es,
            R.string.gameHudItem_LANG_ES,
            R.string.selectable_language_es,
            "es"
    ),
    FRENCH(
            "fr",
            R.drawable.ux_login_flag_fr,
            R.string.gameHudItem_LANG_FR,
            R.string.selectable_language_fr,
            "fr"
    ),
    HINDI(
            "hi",
            R.drawable.ux_login_flag_hi,
            R.string.gameHudItem_LANG_HI,
            R.string.selectable_language_hi,
            "en-US"
    ),
    HUNGARIAN(
            "hu",
            R.drawable.ux_login_flag_hu,
            R.string.gameHudItem_LANG_HU,
            R.string.selectable_language_hu,
            "en-US"
    ),
    JAPAN(
            "ja",
            R.drawable.ux_login_flag_ja,
            R.string.gameHudItem_LANG_JA,
            R.string.selectable_language_ja,
            "en-US"
    ),
    KOREAN(
            "ko",
            R.drawable.ux_login_flag_ko,
            R.string.gameHudItem_LANG_KO,
            R.string.selectable_language_ko,
            "en-US"
    ),
    PORTUGUESE(
            "pt",
            R.drawable.ux_login_flag_pt,
            R.string.gameHudItem_LANG_PT,
            R.string.selectable_language_pt,
            "en-US"
    ),
    ITALIAN(
            "it",
            R.drawable.ux_login_flag_it,
            R.string.gameHudItem_LANG_IT,
            R.string.selectable_language_it,
            "en-US"
    ),
    TURKISH(
            "tr",
            R.drawable.ux_login_flag_tk,
            R.string.gameHudItem_LANG_TK,
            R.string.selectable_language_tr,
            "en-US"
    ),
    RUSSIAN(
        "ru",
        R.drawable.ux_login_flag_ru,
        R.string.gameHudItem_LANG_RU,
        R.string.selectable_language_ru,
        "en-US"
    ),
    ARABIC(
        "ar",
        R.drawable.ux_login_flag_ar,
        R.string.gameHudItem_LANG_AR,
        R.string.selectable_language_ar,
        "en-US"
    ),
    INDONESIAN(
        "id",
        R.drawable.ux_login_flag_id,
        R.string.gameHudItem_LANG_ID,
        R.string.selectable_language_id,
        "en-US"
    ),
    VIETNAM(
        "vi",
        R.drawable.ux_login_flag_vi,
        R.string.gameHudItem_LANG_VI,
        R.string.selectable_language_vi,
        "en-US"
    ),
    POLISH(
        "pl",
        R.drawable.ux_login_flag_pl,
        R.string.gameHudItem_LANG_PL,
        R.string.selectable_language_pl,
        "en-US"
    ),
    ROMANIAN(
        "ro",
        R.drawable.ux_login_flag_ro,
        R.string.gameHudItem_LANG_RO,
        R.string.selectable_language_ro,
        "en-US"
    );



    /**
     * Runs once per constant when the enum loads. It can assign the final fields even though they
     * are declared below it, which Java allows.
     */
    SelectableLanguageRes(String languageCode, int languageIconRes, int languageTitleRes, int languageTranslatedTitleRes, String srLanguageCode) {
        this.languageCode = languageCode;
        this.languageIconRes = languageIconRes;
        this.languageTitleRes = languageTitleRes;
        this.languageTranslatedTitleRes = languageTranslatedTitleRes;
        this.srLanguageCode = srLanguageCode;
    }

    private final int languageIconRes;
    private final int languageTitleRes;
    private final int languageTranslatedTitleRes;
    private final String languageCode;
    private final String srLanguageCode;

    /**
     * Maps a code to its constant with a case-sensitive scan in declaration order. The codes are
     * distinct, so at most one constant matches. languageCode must not be null, since equals is
     * called on it. Any unmatched code returns ENGLISH; for example, DE or xx both give ENGLISH.
     */
    public static SelectableLanguageRes findByIdentifier(String languageCode) {
        // Java's Locale has long reported Indonesian under the older code in, so that code is
        // rewritten to id before the scan.
        if(languageCode.equals("in")) {
            languageCode = SelectableLanguageRes.INDONESIAN.getLanguageCode();
        }
        for(SelectableLanguageRes l : values()) {
            if(l.getLanguageCode().equals(languageCode)) {
                return l;
            }
        }
        return ENGLISH;
    }

    public static int findIconResById(String languageCode) {
        SelectableLanguageRes r = findByIdentifier(languageCode);
        return r.getLanguageIconRes();
    }

    /**
     * Returns the matched constant's translated-title string from resources, or an empty string
     * when context is null. An unknown code yields ENGLISH's translated title through the
     * fallback.
     */
    public static String findTranslatedTitleById(String languageCode, Context context) {
        SelectableLanguageRes r = findByIdentifier(languageCode);
        if(context != null)
        return context.getResources().getString(r.getLanguageTranslatedTitleRes());
        else return "";
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public int getLanguageIconRes() {
        return languageIconRes;
    }

    public int getLanguageTitleRes() {
        return languageTitleRes;
    }

    public int getLanguageTranslatedTitleRes() {
        return languageTranslatedTitleRes;
    }

    public String getSrLanguageCode() {
        return srLanguageCode;
    }
}
