package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing 8's QueryProductDetailsResult (Play Billing is a billing service that cannot be
 * reached here): the details of the asked-for products the store sells.
 */
public final class QueryProductDetailsResult {

    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = Collections.unmodifiableList(new ArrayList<>(productDetailsList));
    }

    /**
     * There is no getUnfetchedProductList, unlike the real class; products not in the catalog are
     * simply left out.
     */
    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
