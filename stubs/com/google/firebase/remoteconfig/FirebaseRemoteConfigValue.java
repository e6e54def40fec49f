package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (Google's config service cannot
 * be reached here): one parameter value as returned by {@link FirebaseRemoteConfig#getAll()}.
 */
public interface FirebaseRemoteConfigValue {
    /** The value as a string. */
    String asString();

    /**
     * Where the value came from: {@link FirebaseRemoteConfig#VALUE_SOURCE_DEFAULT} or
     * {@link FirebaseRemoteConfig#VALUE_SOURCE_REMOTE} (getAll gives no static values).
     */
    int getSource();
}
