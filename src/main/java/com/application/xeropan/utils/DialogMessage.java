package com.application.xeropan.utils;

import com.application.xeropan.core.BaseActivity;

/**
 * A message for the error dialog, with its type and the callbacks of the dialog's buttons.
 */
public class DialogMessage {

    public enum DialogType {
        ERROR
    }

    private String message;
    private DialogType type;
    private DialogErrorMessageAdapter callback;

    public DialogMessage(String message, DialogType type, DialogErrorMessageAdapter callback) {
        this.message = message;
        this.type = type;
        this.callback = callback;
    }

    /**
     * The retry callback runs on retry; cancel and error report do nothing.
     */
    public DialogMessage(String message, DialogType type, final BaseActivity.RetryCallback retryCallback) {
        this(message, type, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                if (retryCallback != null) {
                    retryCallback.retry();
                }
            }
        });
    }

    public String getMessage() {
        return message;
    }

    public DialogType getType() {
        return type;
    }

    public DialogErrorMessageAdapter getCallback() {
        return callback;
    }
}
