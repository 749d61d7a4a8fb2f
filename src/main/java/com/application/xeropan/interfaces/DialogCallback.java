package com.application.xeropan.interfaces;

import com.application.xeropan.utils.SimplePopupHelper;

/**
 * Answer of a two-button dialog.
 */
public interface DialogCallback {
    void onDialogAccepted(SimplePopupHelper simplePopupHelper);

    void onDialogCanceled();
}
