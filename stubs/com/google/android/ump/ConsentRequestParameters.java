package com.google.android.ump;

/**
 * Stand-in for Google UMP's ConsentRequestParameters (Google's User Messaging Platform is a consent service that
 * cannot be reached here): the parameters of one consent-info update. The stand-in's consent service answers
 * the same whatever they say, so it keeps none of them.
 */
public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {

        public Builder() {
        }

        /**
         * Ignores the flag; UMP keeps it in the built parameters.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
