package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's PurchasesResponseListener (Play Billing is a billing service that cannot be
 * reached here): answers queryPurchasesAsync with the owned purchases of one product type (never a null list).
 */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
