package com.android.billingclient.api;

/**
 * Stand-in for Play Billing 8's ProductDetailsResponseListener (Play Billing is a billing service that cannot
 * be reached here): answers queryProductDetailsAsync.
 */
public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult);
}
