package com.google.android.ump;

import android.app.Activity;

/**
 * Stand-in for Google UMP's ConsentInformation (Google's User Messaging Platform is a consent service that cannot
 * be reached here): this user's consent status as the stand-in keeps it, answered from what a test told
 * StubConsentServer. Listeners are called on the main thread.
 */
public interface ConsentInformation {

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                                  OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener);

    /** One of ConsentStatus. */
    int getConsentStatus();

    /** True when the status is OBTAINED or NOT_REQUIRED. */
    boolean canRequestAds();

    PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();

    /** Forgets the consent status and removes the IABTCF_* values from the default SharedPreferences. */
    void reset();

    /** Stand-in for UMP's ConsentStatus constants (real values). */
    @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    enum PrivacyOptionsRequirementStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
