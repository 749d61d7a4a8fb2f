/*
 * Gets a Facebook access token for the given activity, either at once from a stored token that has
 * not expired or through the Facebook login flow. runQuery registers a callback on the shared
 * LoginManager with this object's CallbackManager before it starts login. The login result reaches
 * that callback only when the activity forwards onActivityResult here. Success hands the token on,
 * while a cancel or an error goes to the error callback.
 */
package com.application.xeropan.android;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

/**
 * Facebook login of a login screen: reuses a valid access token, or asks the user to log in and
 * hands the new token over.
 */
public class FacebookManager {

    /**
     * The read permissions requested at login.
     */
    private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "email");

    public interface FacebookTokenCallback {
        void onToken(AccessToken accessToken);
    }

    public interface FacebookErrorCallback {
        void onCancel();

        void onError();
    }

    private final Activity activity;
    /**
     * Routes activity results to the callback registered in runQuery; one is created per manager.
     */
    private final CallbackManager callbackManager;

    public FacebookManager(Activity activity) {
        this.activity = activity;
        this.callbackManager = CallbackManager.Factory.create();
    }

    public void runQuery(FacebookTokenCallback tokenCallback, FacebookErrorCallback errorCallback) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        // A token that has not expired skips login, and the token callback runs synchronously.
        if (current != null && !current.isExpired()) {
            tokenCallback.onToken(current);
            return;
        }
        // Registered before login starts so the result has a receiver; each call registers again
        // on the singleton.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                tokenCallback.onToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                errorCallback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                // The exception is not passed on, so the error callback gets no detail.
                errorCallback.onError();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, READ_PERMISSIONS);
    }

    /**
     * The login screen passes the results of Facebook's login activity here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
