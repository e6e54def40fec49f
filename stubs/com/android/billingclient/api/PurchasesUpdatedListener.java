package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's PurchasesUpdatedListener (Play Billing is a billing service that cannot be
 * reached here): told on the main thread how a billing flow ended; the list is null unless purchases came back.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
