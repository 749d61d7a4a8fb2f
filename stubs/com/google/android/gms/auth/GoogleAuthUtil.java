/*
 * Stand-in for Google Play services' GoogleAuthUtil (Play services are not served). Google
 * sign-in is not available here, so no token is ever issued.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope, Bundle extras) throws IOException, GoogleAuthException {
        throw new GoogleAuthException("Google sign-in is not available.");
    }
}
