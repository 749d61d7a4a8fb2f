package com.application.xeropan.fragments;

import com.application.xeropan.interfaces.DialogCallback;

/**
 * Result of a login through the identity provider: the user's email and access token, or an
 * error. It is handed over where a DialogCallback is expected.
 */
public interface LoginCallback extends DialogCallback {

    void onSuccess(String email, String token);

    void onError();
}
