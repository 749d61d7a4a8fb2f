/*
 * Stand-in for Google Play services' GoogleSignInAccount (Play services are not served): the
 * account of a Google sign-in. Google sign-in is not available here, so none is ever made.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final Account account;

    private GoogleSignInAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
