package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's PendingPurchasesParams (Play Billing is a billing service that cannot be
 * reached here): whether the app accepts pending (not yet paid) one-time purchases.
 */
public final class PendingPurchasesParams {

    private final boolean oneTimeProductsEnabled;

    private PendingPurchasesParams(boolean oneTimeProductsEnabled) {
        this.oneTimeProductsEnabled = oneTimeProductsEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    boolean isOneTimeProductsEnabled() {
        return oneTimeProductsEnabled;
    }

    public static final class Builder {
        private boolean oneTimeProducts;

        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            oneTimeProducts = true;
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams(oneTimeProducts);
        }
    }
}
