/*
 * Reads the product id of a Play Billing Purchase from its product list.
 */
package com.nf.pay;

import com.android.billingclient.api.Purchase;

/**
 * Helpers for Play Billing purchases.
 */
public class PurchaseUtil {
    /**
     * The product id of a purchase: its first product (the SDK buys one product at a time).
     */
    public static String getSku(Purchase purchase) {
        // An empty product list throws IndexOutOfBoundsException, and any products after the first
        // are ignored.
        return purchase.getProducts().get(0);
    }
}
