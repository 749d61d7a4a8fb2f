package com.application.xeropan.utils;

import android.content.Context;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

import org.androidannotations.annotations.EBean;

/**
 * Holds the Google API client of one login screen.
 */
@EBean
public class GoogleApiManager {

    private GoogleApiClient apiClient;

    /**
     * Builds the client for Google sign-in, with the account's e-mail, that reports connection
     * failures to the listener, or returns the one already built.
     */
    public GoogleApiClient getApiClient(Context context, GoogleApiClient.OnConnectionFailedListener listener) {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(context)
                    .addOnConnectionFailedListener(listener)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build())
                    .build();
        }
        return apiClient;
    }

    /**
     * Drops the client; the next getApiClient builds a new one.
     */
    public void dispose() {
        apiClient = null;
    }
}
