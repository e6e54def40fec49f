package com.google.firebase.remoteconfig;

import com.google.firebase.FirebaseException;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigException (Google's config service
 * cannot be reached here): the failure of a fetch or of a real-time update. It extends the served
 * com.google.firebase.FirebaseException, as the real one does.
 */
public class FirebaseRemoteConfigException extends FirebaseException {
    public FirebaseRemoteConfigException(String detailMessage) {
        super(detailMessage);
    }
}
