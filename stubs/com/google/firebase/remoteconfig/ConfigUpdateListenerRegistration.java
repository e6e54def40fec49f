package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's ConfigUpdateListenerRegistration (Google's config service
 * cannot be reached here): returned by
 * {@link FirebaseRemoteConfig#addOnConfigUpdateListener(ConfigUpdateListener)}.
 */
public interface ConfigUpdateListenerRegistration {
    /** Unregisters the listener; it gets no further updates. */
    void remove();
}
