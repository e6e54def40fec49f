package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's ConfigUpdateListenerRegistration (Google's config service
 * cannot be reached here): returned by
 * {@link FirebaseRemoteConfig#addOnConfigUpdateListener(ConfigUpdateListener)}. The SDK never
 * unregisters its listener, so the stand-in's registration has no members.
 */
public interface ConfigUpdateListenerRegistration {
}
