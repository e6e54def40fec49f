package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingResult (Play Billing is a billing service that cannot be reached here):
 * the response code and debug message of one billing call.
 */
public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    private BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage == null ? "" : debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    static BillingResult of(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }

    public static final class Builder {
        private int responseCode;

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            // The debug message is always empty here, because this Builder has no setDebugMessage,
            // which the real Play Billing builder offers.
            return new BillingResult(responseCode, "");
        }
    }
}
