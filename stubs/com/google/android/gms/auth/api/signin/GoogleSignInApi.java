/*
 * Stand-in for Google Play services' GoogleSignInApi (Play services are not served). Google
 * sign-in is not available here: the sign-in screen's intent names Play services' sign-in
 * action, and whatever comes back is read as a sign-in without an account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    private static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(SIGN_IN_ACTION).setPackage(PLAY_SERVICES_PACKAGE);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(null);
    }
}
