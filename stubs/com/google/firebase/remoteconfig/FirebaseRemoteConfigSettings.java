package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (Google's config service
 * cannot be reached here): the fetch settings given to
 * {@link FirebaseRemoteConfig#setConfigSettingsAsync(FirebaseRemoteConfigSettings)}. Unset
 * values keep the documented defaults: a minimum fetch interval of 12 hours and a fetch timeout
 * of 60 seconds.
 */
public class FirebaseRemoteConfigSettings {
    static final long DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = 12 * 60 * 60;
    static final long DEFAULT_FETCH_TIMEOUT_IN_SECONDS = 60;

    private final long mMinimumFetchIntervalInSeconds;
    private final long mFetchTimeoutInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        mMinimumFetchIntervalInSeconds = builder.mMinimumFetchIntervalInSeconds;
        mFetchTimeoutInSeconds = builder.mFetchTimeoutInSeconds;
    }

    long minimumFetchIntervalInSeconds() {
        return mMinimumFetchIntervalInSeconds;
    }

    @Override
    public String toString() {
        return "FirebaseRemoteConfigSettings{minimumFetchIntervalInSeconds=" + mMinimumFetchIntervalInSeconds
                + ", fetchTimeoutInSeconds=" + mFetchTimeoutInSeconds + "}";
    }

    /** Builds the settings. */
    public static class Builder {
        private long mMinimumFetchIntervalInSeconds = DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;
        private long mFetchTimeoutInSeconds = DEFAULT_FETCH_TIMEOUT_IN_SECONDS;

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
            mFetchTimeoutInSeconds = duration;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
