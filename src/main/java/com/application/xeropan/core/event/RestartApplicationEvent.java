package com.application.xeropan.core.event;

/**
 * Asks the app to restart in the given language (the server sends the code as the error message).
 */
public class RestartApplicationEvent extends Event {
    private String languageCode;

    public RestartApplicationEvent(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
