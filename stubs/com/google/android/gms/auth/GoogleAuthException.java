/*
 * Stand-in for Google's token failure (com.google.android.gms.auth.GoogleAuthException).
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
