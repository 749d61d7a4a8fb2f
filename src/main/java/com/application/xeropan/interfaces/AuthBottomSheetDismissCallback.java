/*
 * Single callback, onDismiss, with no arguments or result.
 */
package com.application.xeropan.interfaces;

public interface AuthBottomSheetDismissCallback {
    void onDismiss();
}
