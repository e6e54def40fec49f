package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google UMP's UserMessagingPlatform (Google's User Messaging Platform is a consent service that
 * cannot be reached here): the consent information of the app and the consent and privacy-options forms. No
 * form is drawn; what the user answers in it is what a test told StubConsentServer, and an answer writes the
 * IABTCF_* values to the default SharedPreferences as a TCF consent platform does.
 */
public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new StubConsentServer.Information(context);
    }

    /**
     * Shows the consent form when the stored status is REQUIRED and applies the test's answer; otherwise calls
     * back at once with no error. The listener is called on the main thread.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        StubConsentServer.showConsentForm(activity, listener);
    }

    /**
     * Shows the privacy-options form when it is required (consent applies to this user) and applies the test's
     * answer; otherwise calls back with a FormError. The listener is called on the main thread.
     */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        StubConsentServer.showPrivacyOptionsForm(activity, listener);
    }
}
