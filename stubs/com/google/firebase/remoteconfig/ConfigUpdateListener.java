package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's ConfigUpdateListener (Google's config service cannot be
 * reached here): receives real-time updates registered with
 * {@link FirebaseRemoteConfig#addOnConfigUpdateListener(ConfigUpdateListener)}. Both methods are
 * called on the main thread.
 */
public interface ConfigUpdateListener {
    /** New values were fetched; they take effect after activate(). */
    void onUpdate(ConfigUpdate configUpdate);

    /** The real-time connection or its fetch failed. */
    void onError(FirebaseRemoteConfigException error);
}
