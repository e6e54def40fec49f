/*
 * Carries the product type of one older SkuDetails query to GooglePayService.onSkuDetailsQueried;
 * a failed query is only logged through reportError.
 */
package com.nf.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import tools.NFLog;

class SkuDetailsQueryListener implements SkuDetailsResponseListener {
    final GooglePayService service;
    final String skuType;

    SkuDetailsQueryListener(GooglePayService s, String t) {
        service = s;
        skuType = t;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        if (NFLog.isDebug()) {
            NFLog.log("nf_google_pay_lib", "Old query results :", billingResult.toString());
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            service.onSkuDetailsQueried(skuType, list);
        } else {
            service.reportError(GooglePayService.PayOperation.Query, billingResult);
        }
    }
}
