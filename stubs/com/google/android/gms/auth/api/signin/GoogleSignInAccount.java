/*
 * Stand-in for Google Sign-In's account (com.google.android.gms.auth.api.signin.GoogleSignInAccount).
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/**
 * Holds only an Account, unlike Google Sign-In's account, which also carries email, id and tokens.
 */
public class GoogleSignInAccount {
    private final Account account;

    GoogleSignInAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
