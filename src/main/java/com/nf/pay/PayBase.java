/*
 * Shared state and helpers for every store adapter. A pay id is resolved through MorePayControl's
 * catalog, and a product id through the by-product map that initPayData installs here.
 * payTrackData reports successful purchases to DataTower. Until initPayData has run, lookups by
 * pay id return null and lookups by product return an empty list.
 */
package com.nf.pay;

import com.nf.adapter.NFBaseAdapter;
import com.nf.analytics.TrackDataBase;
import com.nf.constant.CallBackStatus;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.util.debug.NFDebug;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the pay adapters (nf_google_pay, nf_amazon_appstrore, nf_ru_store_pay, nf_xsolla_pay,
 * nf_dukpay_pay): the game's listener and the payment catalog that MorePayControl.initPayData
 * fills from the configuration's "Pay" section. The purchase methods are empty here; a store
 * adapter overrides them.
 */
public class PayBase extends NFBaseAdapter {
    /**
     * Which pay adapter AdapterManager.getPayBase chose: 2 Google Play, 3 Amazon, 4 RuStore,
     * 5 Xsolla, 6 DukPay.
     */
    public int mPayLibIdx;

    /**
     * Null until an adapter stores the game's listener, so subclasses must check it before calling
     * back.
     */
    protected PayListener mListener;

    /**
     * The catalog by product id; a product sold under several pay ids has one entry per pay id.
     */
    protected Map<String, List<NFPayData>> mPayDataMapByProductId = new HashMap<>();

    /**
     * The catalog entry of a pay id, or null when the pay id is not configured.
     */
    public NFPayData getPayDataByPayId(int payId) {
        Map<Integer, NFPayData> map = GameEntry.MorePayControl().getPayDataMap();
        // Null both when the catalog was never built and when payId is not in it; callers cannot
        // tell the two cases apart.
        return map == null ? null : map.get(payId);
    }

    /**
     * The catalog entry of a product bought under payId; the product's first entry when payId is
     * not one of its pay ids; null when the product is not configured.
     */
    public NFPayData getPayDataListByProductId(int payId, String productId) {
        // payId picks among the pay ids that share a product. For product "gems" under pay ids 3
        // and 7, payId 7 gives entry 7, payId 9 gives entry 3, and an unknown product gives null.
        List<NFPayData> list = getPayDataListByProductId(productId);
        for (NFPayData data : list) {
            if (data.mPayId == payId) {
                return data;
            }
        }
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * All catalog entries of a product; empty when the product is not configured.
     */
    public List<NFPayData> getPayDataListByProductId(String productId) {
        List<NFPayData> list = mPayDataMapByProductId.get(productId);
        // The empty list is immutable, so callers must not add to the result. For a configured
        // product, the result is the live catalog list.
        return list == null ? Collections.emptyList() : list;
    }

    /**
     * Reports a validated purchase (mStatus success) to DataTower: price in the currency unit,
     * platform the payment platform ("google_pay"). A subscription renewal's order id is the
     * original order id followed by "..N".
     */
    protected void payTrackData(NFPayData payData, double price, String platform) {
        TrackDataBase datatower = (TrackDataBase) GameEntry.Adapter().getBase("nf_datatower");
        // Failures and already-owned results are not reported, and nothing is sent when the
        // DataTower module is absent.
        if (datatower == null || payData.mStatus != CallBackStatus.CALL_SUCCESS.intValue()) {
            return;
        }
        // org.json's put declares JSONException. Any failure while reporting, such as a null order
        // id, is caught and logged here, so a tracking error does not escape this method.
        try {
            JSONObject properties = new JSONObject();
            properties.put(ParamValues.Platform, platform);
            // mPayType 2 is a subscription; every other value is reported as a one-time purchase.
            if (payData.mPayType == 2) {
                int idx = payData.mOrderId.indexOf("..");
                // A renewal id "ORD1..3" gives the original id "ORD1". An id without "..", or one
                // starting with it (idx 0), is used whole.
                String originalOrderId = idx > 0 ? payData.mOrderId.substring(0, idx) : payData.mOrderId;
                datatower.reportSubscribeSuccess(originalOrderId, payData.mOrderId, payData.mProductId, price,
                        payData.mPriceCurrencyCode, properties);
            } else {
                datatower.reportPurchaseSuccess(payData.mOrderId, payData.mProductId, price,
                        payData.mPriceCurrencyCode, properties);
            }
        } catch (Exception e) {
            NFDebug.LogE("nf_common", e);
        }
    }

    /**
     * Connects to the store again after its service was lost (message 6602).
     */
    public void reloadTry() {
    }

    /**
     * Buys the product of a pay id, in-app product or subscription as the catalog says.
     */
    public void purchaseInAppOreSubs(int payId) {
    }

    /**
     * Buys the product of payParam.mPayId with the game's order reference mServiceOrder.
     */
    public void purchaseInAppOreSubs(NFPayParam payParam) {
    }

    /**
     * MorePayControl calls this for iabType 1 and purchaseSubs for iabType 2; both do nothing
     * unless a store adapter overrides them.
     */
    public void purchaseInApp(int payId) {
    }

    public void purchaseSubs(int payId) {
    }

    /**
     * Asks the store again for the user's purchases; each owned one reaches
     * PayListener.onRecheckReturnData.
     */
    public void checkSubscribeState() {
    }
}
