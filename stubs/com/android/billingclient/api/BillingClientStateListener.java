package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingClientStateListener (Play Billing is a billing service that cannot be
 * reached here): told on the main thread when the connection is set up or lost.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
