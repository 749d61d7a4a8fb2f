package com.application.xeropan.interfaces;

import com.application.xeropan.utils.SimplePopupHelper;

/**
 * Answer of a two-button dialog. Dialogs report through onDialogAccepted and onDialogCanceled;
 * the other pairs are the names some callers implement, so every method has an empty default.
 */
public interface DialogCallback {
    default void onDialogAccepted(SimplePopupHelper simplePopupHelper) {
    }

    default void onDialogCanceled() {
    }

    default void onDialogAccept() {
    }

    default void onDialogReject() {
    }

    default void onOk() {
    }

    default void onCancel() {
    }

    default void onYesClicked() {
    }

    default void onNoClicked() {
    }
}
