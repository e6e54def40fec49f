/*
 * Builds the payment catalog from the configured pay ids, keyed two ways, and routes purchase
 * calls to a PayBase. initPayData must run before any lookup by pay id can succeed, because the
 * map stays null until then. It also installs the by-product map on the adapter that
 * GameEntry.Adapter().getPayBase() returns. The int overload of purchaseInAppOreSubs picks an
 * adapter per call from the platform. The String overload always uses the default adapter and also
 * forwards the request to JniBase's delegate.
 */
package com.nf.pay;

import com.alibaba.fastjson2.JSONObject;
import com.nf.adapter.NFBaseAdapter;
import com.nf.constant.LibName;
import com.nf.entry.GameEntry;
import com.nf.jni.JniBase;
import com.nf.util.NFFactory;
import com.nf.util.debug.NFDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The game's entry to payments (GameEntry.MorePayControl()): it builds the payment catalog from
 * the configuration's "Pay" section, {"<payId>":{"Type":1|2|3,"Value":"<productId>"}}, and hands
 * the game's purchases to a pay adapter.
 */
public class MorePayControl {
    private Map<Integer, NFPayData> mPayDataMap;

    /**
     * The catalog by pay id, or null until initPayData has run.
     */
    public Map<Integer, NFPayData> getPayDataMap() {
        return mPayDataMap;
    }

    /**
     * Reads the "Pay" section into the catalog of the pay adapter: Type 1 and 3 are in-app
     * products, 2 subscriptions.
     */
    public void initPayData() {
        // A TreeMap keeps pay ids in ascending order, so the catalog iterates 1, 2, 10 whatever
        // the JSON key order.
        Map<Integer, NFPayData> byPayId = new TreeMap<>();
        Map<String, List<NFPayData>> byProductId = new HashMap<>();
        JSONObject config = GameEntry.ConfigService().getConfig();
        JSONObject pay = config == null ? null : config.getJSONObject("Pay");
        if (pay == null) {
            // With no section, both maps stay empty and are still installed below, so
            // getPayDataMap then returns an empty map rather than null.
            NFDebug.LogE("nf_common", "Pay config is null");
        } else {
            for (String key : pay.keySet()) {
                JSONObject json = pay.getJSONObject(key);
                NFPayData data = new NFPayData();
                // Keys must be decimal integers. A key such as "a1" throws NumberFormatException
                // out of this method before any map is installed.
                data.mPayId = Integer.parseInt(key);
                data.mType = json.getIntValue("Type");
                // getIntValue gives 0 for a missing Type. Every value other than 1 or 3 maps to 2,
                // so Type 3 gives 1, and Type 2 or 0 gives 2.
                data.mPayType = (data.mType == 1 || data.mType == 3) ? 1 : 2;
                data.mProductId = json.getString("Value");
                byPayId.put(data.mPayId, data);
                // Several pay ids may name one product; each is appended to that product's list in
                // the order the section yields its keys.
                byProductId.computeIfAbsent(data.mProductId, k -> new ArrayList<>()).add(data);
            }
        }
        // Each call replaces both maps wholesale, so a second call drops entries that were removed
        // from the configuration.
        mPayDataMap = byPayId;
        PayBase payBase = GameEntry.Adapter().getPayBase();
        // Without a pay adapter, the by-product map is discarded and only the by-pay-id catalog is
        // kept.
        if (payBase != null) {
            payBase.mPayDataMapByProductId = byProductId;
        }
    }

    /**
     * Buys the product of payId: iabType 1 as an in-app product, 2 as a subscription, else as the
     * catalog says; payPlatform 1 through the "nf_more_pay" module when one is registered, else
     * (0, JniService.toPay) through the app store's billing.
     */
    public void purchaseInAppOreSubs(int payId, int iabType, int payPlatform) {
        NFBaseAdapter more = payPlatform == 1 ? GameEntry.Adapter().getBase(LibName.MorePayMgr) : null;
        // A missing module, or one that is not a PayBase, falls back to the default adapter; for
        // example, platform 1 without the module buys through the app store.
        PayBase payBase = more instanceof PayBase ? (PayBase) more : GameEntry.Adapter().getPayBase();
        if (payBase == null) {
            NFDebug.LogE("nf_common", "No pay module, payId:" + payId);
        } else if (iabType == 1) {
            payBase.purchaseInApp(payId);
        } else if (iabType == 2) {
            payBase.purchaseSubs(payId);
        } else {
            // Any iabType other than 1 or 2, such as 0, lets the adapter choose from the catalog.
            payBase.purchaseInAppOreSubs(payId);
        }
    }

    /**
     * Buys from the game's JSON request (NFPayParam: {"mPayId":1,"mServiceOrder":"..."}) through
     * the app store's billing and hands the request to the game's JniBase delegate.
     */
    public void purchaseInAppOreSubs(String params) {
        NFPayParam payParam;
        try {
            // Malformed JSON is logged and dropped rather than thrown back to the game.
            payParam = NFFactory.CreatorModel(params, NFPayParam.class);
        } catch (Exception e) {
            NFDebug.LogE("nf_common", "toPay params bad json: " + params);
            return;
        }
        if (payParam == null) {
            NFDebug.LogE("nf_common", "toPay params is null");
            return;
        }
        // The adapter call and the delegate call are independent. The delegate still receives the
        // request when no pay adapter exists, and the adapter still buys when no delegate is set.
        PayBase payBase = GameEntry.Adapter().getPayBase();
        if (payBase != null) {
            payBase.purchaseInAppOreSubs(payParam);
        }
        if (JniBase.getDelegate() != null) {
            JniBase.getDelegate().toPay(payParam);
        }
    }
}
