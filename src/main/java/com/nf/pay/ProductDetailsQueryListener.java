/*
 * Carries the product type of one ProductDetails query so that its result reaches
 * GooglePayService.onProductDetailsQueried for that type; a failed query is only logged through
 * reportError.
 */
package com.nf.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

import tools.NFLog;

class ProductDetailsQueryListener implements ProductDetailsResponseListener {
    final GooglePayService service;
    final String skuType;

    ProductDetailsQueryListener(GooglePayService s, String t) {
        service = s;
        skuType = t;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (NFLog.isDebug()) {
            NFLog.log("nf_google_pay_lib", "New query results:", billingResult.toString());
        }

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            service.onProductDetailsQueried(skuType, productDetailsList);
        } else {
            service.reportError(GooglePayService.PayOperation.Query, billingResult);
        }
    }
}
