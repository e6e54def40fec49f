package com.nf.pay;

import com.nf.adapter.NFBaseAdapter;
import com.nf.analytics.TrackDataBase;
import com.nf.constant.CallBackStatus;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.util.debug.NFDebug;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the pay adapters (nf_google_pay, nf_amazon_appstrore, nf_ru_store_pay, nf_xsolla_pay,
 * nf_dukpay_pay). It holds the game's listener and the payment catalog, which
 * MorePayControl.initPayData fills from the configuration's "Pay" section, and answers catalog
 * look-ups by pay id and by product id. The purchase methods do nothing here; a store adapter
 * overrides them.
 */
public class PayBase extends NFBaseAdapter {
    /**
     * Which pay adapter AdapterManager.getPayBase chose: 2 Google Play, 3 Amazon, 4 RuStore,
     * 5 Xsolla, 6 DukPay.
     */
    public int mPayLibIdx;

    protected PayListener mListener;

    /**
     * The catalog by pay id.
     */
    protected Map<Integer, NFPayData> mPayDataMapByPayId = new LinkedHashMap<>();

    /**
     * The catalog by product id. One product may be sold under several pay ids, so each product id
     * holds the list of its entries (never an empty list).
     */
    protected Map<String, List<NFPayData>> mPayDataMapByProductId = new LinkedHashMap<>();

    /**
     * Replaces the catalog with the given entries (the objects themselves are kept, not copies).
     */
    public void setPayData(Collection<NFPayData> payDatas) {
        Map<Integer, NFPayData> byPayId = new LinkedHashMap<>();
        Map<String, List<NFPayData>> byProductId = new LinkedHashMap<>();
        if (payDatas != null) {
            for (NFPayData data : payDatas) {
                if (data == null) {
                    continue;
                }
                byPayId.put(data.mPayId, data);
                if (data.mProductId != null) {
                    List<NFPayData> list = byProductId.get(data.mProductId);
                    if (list == null) {
                        list = new ArrayList<>();
                        byProductId.put(data.mProductId, list);
                    }
                    list.add(data);
                }
            }
        }
        mPayDataMapByPayId = byPayId;
        mPayDataMapByProductId = byProductId;
    }

    /**
     * The catalog entry of a pay id, or null when the pay id is not configured.
     */
    public NFPayData getPayDataByPayId(int payId) {
        return mPayDataMapByPayId.get(payId);
    }

    /**
     * The catalog entry of a product id that was bought under payId. When payId is not one of the
     * product's pay ids (0, or a pay id saved for another product), the product's first entry is
     * returned; null when the product id is not configured.
     */
    public NFPayData getPayDataListByProductId(int payId, String productId) {
        List<NFPayData> list = productId == null ? null : mPayDataMapByProductId.get(productId);
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (NFPayData data : list) {
            if (data.mPayId == payId) {
                return data;
            }
        }
        return list.get(0);
    }

    /**
     * All catalog entries of a product id; an empty list when the product id is not configured.
     */
    public List<NFPayData> getPayDataListByProductId(String productId) {
        List<NFPayData> list = productId == null ? null : mPayDataMapByProductId.get(productId);
        if (list == null) {
            return Collections.emptyList();
        }
        return list;
    }

    /**
     * Reports a successful purchase to every registered tracking adapter (TrackDataBase): an
     * in-app product through reportPurchaseSuccess, a subscription through reportSubscribeSuccess.
     * price is the amount in the currency unit, platform names the payment platform
     * ("google_pay"). A result whose mStatus is not success (an order that failed validation) is
     * not reported.
     */
    protected void payTrackData(NFPayData payData, double price, String platform) {
        if (payData == null) {
            return;
        }
        if (payData.mStatus != CallBackStatus.CALL_SUCCESS.intValue()) {
            NFDebug.LogD("nf_common", "payTrackData skipped, status:", String.valueOf(payData.mStatus));
            return;
        }
        String orderId = payData.mOrderId == null ? "" : payData.mOrderId;
        String productId = payData.mProductId == null ? "" : payData.mProductId;
        String currency = payData.mPriceCurrencyCode == null ? "" : payData.mPriceCurrencyCode;
        for (Map.Entry<String, NFBaseAdapter> entry : GameEntry.Adapter().getBaseAdapters().entrySet()) {
            if (!(entry.getValue() instanceof TrackDataBase)) {
                continue;
            }
            TrackDataBase track = (TrackDataBase) entry.getValue();
            try {
                JSONObject properties = new JSONObject();
                properties.put(ParamValues.Platform, platform);
                properties.put("pay_id", payData.mPayId);
                properties.put("quantity", payData.mQuantity);
                if (payData.mPrice != null) {
                    properties.put("price", payData.mPrice);
                }
                if (payData.mPayType == 2) {
                    track.reportSubscribeSuccess(originalOrderId(orderId), orderId, productId, price, currency, properties);
                } else {
                    track.reportPurchaseSuccess(orderId, productId, price, currency, properties);
                }
            } catch (Exception e) {
                NFDebug.LogE(entry.getKey(), e);
            }
        }
    }

    /**
     * The order that started a subscription. A Google Play renewal order is the original order id
     * followed by "..N" (N counting the renewals); other ids are returned unchanged.
     */
    static String originalOrderId(String orderId) {
        int idx = orderId.indexOf("..");
        return idx > 0 ? orderId.substring(0, idx) : orderId;
    }

    /**
     * Reconnects to the store after its service was lost.
     */
    public void reloadTry() {
    }

    /**
     * Buys the product of a pay id, in-app product or subscription as the catalog says.
     */
    public void purchaseInAppOreSubs(int payId) {
        NFDebug.LogW("nf_common", "purchaseInAppOreSubs is not supported by this pay adapter, payId:", String.valueOf(payId));
    }

    /**
     * Buys the product of payParam.mPayId and attaches payParam.mServiceOrder to the purchase. A
     * platform without order references buys it as purchaseInAppOreSubs(payId).
     */
    public void purchaseInAppOreSubs(NFPayParam payParam) {
        if (payParam == null) {
            return;
        }
        purchaseInAppOreSubs(payParam.mPayId);
    }

    public void purchaseInApp(int payId) {
        purchaseInAppOreSubs(payId);
    }

    public void purchaseSubs(int payId) {
        purchaseInAppOreSubs(payId);
    }

    /**
     * Asks the store again for the user's subscriptions; each owned one is reported through
     * PayListener.onRecheckReturnData.
     */
    public void checkSubscribeState() {
    }
}
