/*
 * Unlike Firebase, whose settings keep the fetch timeout (60 seconds when unset) and expose both
 * values through public getters, this stub drops the timeout and exposes the interval only inside
 * its package.
 */
package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (Google's config service
 * cannot be reached here): the fetch settings given to
 * {@link FirebaseRemoteConfig#setConfigSettingsAsync(FirebaseRemoteConfigSettings)}. An unset
 * minimum fetch interval keeps the documented default of 12 hours. The stand-in's fetches answer
 * at once, so the fetch timeout is checked but not kept.
 */
public class FirebaseRemoteConfigSettings {
    static final long DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = 12 * 60 * 60;

    private final long mMinimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        mMinimumFetchIntervalInSeconds = builder.mMinimumFetchIntervalInSeconds;
    }

    long minimumFetchIntervalInSeconds() {
        return mMinimumFetchIntervalInSeconds;
    }

    /** Builds the settings. */
    public static class Builder {
        private long mMinimumFetchIntervalInSeconds = DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;

        public Builder() {
        }

        /** @throws IllegalArgumentException for a negative interval */
        public Builder setMinimumFetchIntervalInSeconds(long duration) {
            if (duration < 0) {
                throw new IllegalArgumentException("negative minimum fetch interval: " + duration);
            }
            mMinimumFetchIntervalInSeconds = duration;
            return this;
        }

        /** @throws IllegalArgumentException for a negative timeout */
        public Builder setFetchTimeoutInSeconds(long duration) {
            if (duration < 0) {
                throw new IllegalArgumentException("negative fetch timeout: " + duration);
            }
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
