package com.google.android.ump;

/**
 * Stand-in for Google UMP's ConsentForm (Google's User Messaging Platform is a consent service that cannot be
 * reached here): only its dismissed-listener type, which UserMessagingPlatform's form calls answer through.
 */
public interface ConsentForm {

    /** Told on the main thread when the form is done; the error is null unless the form failed. */
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
