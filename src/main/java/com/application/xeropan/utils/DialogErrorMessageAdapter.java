package com.application.xeropan.utils;

/**
 * Empty implementation of the error dialog callbacks, so callers override only what they need.
 */
public class DialogErrorMessageAdapter implements NotificationHelper.ErrorDialogCallback {

    @Override
    public void onRetry() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onErrorReport() {
    }
}
