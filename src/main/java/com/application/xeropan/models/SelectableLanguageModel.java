/*
 * Pairs a selectable language with a display mode and optional collected-stars data. The mode
 * defaults to LEARNED_LANGUAGE and has no setter, so only the constructor that takes a Mode can
 * change it.
 */
package com.application.xeropan.models;

public class SelectableLanguageModel {

    public enum Mode {
        LEARNED_LANGUAGE,       // <-- DEFAULT
        APP_LANGUAGE
    }

    private SelectableLanguageRes languageRes;
    private Mode mode = Mode.LEARNED_LANGUAGE;
    /**
     * Null unless it is passed to the constructor that takes it or set through
     * setCollectedStarsModel.
     */
    private CollectedStarsModel collectedStarsModel;

    public SelectableLanguageModel(SelectableLanguageRes languageRes) {
        this.languageRes = languageRes;
    }

    public CollectedStarsModel getCollectedStarsModel() {
        return collectedStarsModel;
    }

    public SelectableLanguageRes getLanguageRes() {
        return languageRes;
    }

    public Mode getMode() {
        return mode;
    }

    public void setCollectedStarsModel(CollectedStarsModel collectedStarsModel) {
        this.collectedStarsModel = collectedStarsModel;
    }

    public void setLanguageRes(SelectableLanguageRes languageRes) {
        this.languageRes = languageRes;
    }

    public SelectableLanguageModel(SelectableLanguageRes languageRes, Mode mode) {
        this.mode = mode;
        this.languageRes = languageRes;
    }

    public SelectableLanguageModel(SelectableLanguageRes languageRes, CollectedStarsModel collectedStarsModel) {
        this.languageRes = languageRes;
        this.collectedStarsModel = collectedStarsModel;
    }
}
