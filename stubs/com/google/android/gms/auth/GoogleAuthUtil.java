/*
 * Stand-in for Google's token service (com.google.android.gms.auth.GoogleAuthUtil), which
 * GoogleAccountCredential calls: the signed-in account of the Google Sign-In stand-in gets a
 * bearer token; any other account is refused.
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !account.getAccount().name.equals(accountName)) {
            throw new GoogleAuthException(accountName + " is not signed in");
        }
        return "stand-in." + Integer.toHexString((accountName + "|" + scope).hashCode());
    }

    public static void clearToken(Context context, String token) {
    }
}
