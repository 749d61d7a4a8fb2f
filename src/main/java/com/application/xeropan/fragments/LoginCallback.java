package com.application.xeropan.fragments;

import com.application.xeropan.interfaces.DialogCallback;

/**
 * Result of a login through the identity provider: the user's email and access token, or an
 * error. It is handed over where a DialogCallback is expected: accepting that dialog goes on to
 * the sign-in, closing it without going on ends the login as an error.
 */
public interface LoginCallback extends DialogCallback {

    void onSuccess(String email, String token);

    void onError();

    @Override
    default void onDialogCanceled() {
        onError();
    }
}
