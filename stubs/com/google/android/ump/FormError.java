package com.google.android.ump;

/**
 * Stand-in for Google UMP's FormError (Google's User Messaging Platform is a consent service that cannot be
 * reached here): why a consent-info update or a form failed. StubConsentServer decides when one is given.
 */
public class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
