package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's ConsumeResponseListener (Play Billing is a billing service that cannot be
 * reached here): answers a consumeAsync call with the token that was asked for.
 */
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
