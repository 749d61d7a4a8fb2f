package com.application.xeropan.models;

import com.application.xeropan.interfaces.ClickableStringCallback;

/**
 * Makes the part of a popup message matching clickableTextKey clickable, running callback on tap.
 */
public class ClickableTextDelegate {

    private String clickableTextKey;
    private ClickableStringCallback callback;

    public ClickableTextDelegate(String clickableTextKey, ClickableStringCallback callback) {
        this.clickableTextKey = clickableTextKey;
        this.callback = callback;
    }

    public ClickableStringCallback getCallback() {
        return callback;
    }

    public String getClickableTextKey() {
        return clickableTextKey;
    }
}
