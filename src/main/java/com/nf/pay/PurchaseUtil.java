package com.nf.pay;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Helpers for Play Billing purchases.
 */
public final class PurchaseUtil {
    private PurchaseUtil() {
    }

    /**
     * The product id of a purchase: the first of its products ("" when it has none). The SDK buys
     * one product per purchase.
     */
    public static String getSku(Purchase purchase) {
        if (purchase == null) {
            return "";
        }
        List<String> products = purchase.getProducts();
        if (products == null || products.isEmpty()) {
            return "";
        }
        return products.get(0);
    }
}
