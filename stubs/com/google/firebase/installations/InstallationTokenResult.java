/*
 * Holds only the token string, while the real class also reports the token's creation and
 * expiration timestamps.
 */
package com.google.firebase.installations;

/**
 * Stand-in for Firebase Installations' InstallationTokenResult (Google's installation service
 * cannot be reached here): the auth token handed out by {@link FirebaseInstallations#getToken}.
 */
public class InstallationTokenResult {
    private final String mToken;

    InstallationTokenResult(String token) {
        mToken = token;
    }

    /** The installation auth token. */
    public String getToken() {
        return mToken;
    }
}
