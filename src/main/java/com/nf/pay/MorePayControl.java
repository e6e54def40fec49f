package com.nf.pay;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.nf.adapter.NFBaseAdapter;
import com.nf.constant.LibName;
import com.nf.entry.GameEntry;
import com.nf.jni.JniBase;
import com.nf.util.NFString;
import com.nf.util.debug.NFDebug;

import java.util.Map;
import java.util.TreeMap;

/**
 * The game's entry to payments (GameEntry.MorePayControl()). It builds the payment catalog from
 * the configuration's "Pay" section and routes the game's purchase requests to a pay adapter.
 *
 * Configuration: the "Pay" object maps each pay id (a number as the key) to
 * {"Type": int, "Value": product id}, where Type 1 is a consumable in-app product, 3 an in-app
 * product that is kept, 2 a subscription.
 */
public class MorePayControl {
    /**
     * Payment platform 0: the app store's billing, the adapter AdapterManager.getPayBase picks.
     */
    public static final int PAY_PLATFORM_STORE = 0;
    /**
     * Payment platform 1: the additional payment module registered as "nf_more_pay".
     */
    public static final int PAY_PLATFORM_MORE = 1;

    /**
     * iabType values the game may pass with a pay id (0 or any other value: as configured).
     */
    public static final int IAB_TYPE_INAPP = 1;
    public static final int IAB_TYPE_SUBS = 2;

    private Map<Integer, NFPayData> mPayDataMap;

    /**
     * The catalog by pay id (ascending), or null until initPayData has run.
     */
    public Map<Integer, NFPayData> getPayDataMap() {
        return mPayDataMap;
    }

    /**
     * Reads the "Pay" section of the configuration into a new catalog and hands it to the active
     * pay adapter. Entries whose key is not a number or that lack "Type" or "Value" are skipped
     * and logged. Without a configuration or a "Pay" section the catalog is empty.
     */
    public void initPayData() {
        Map<Integer, NFPayData> map = new TreeMap<>();
        JSONObject config = GameEntry.ConfigService().getConfig();
        JSONObject pay = config == null ? null : config.getJSONObject("Pay");
        if (pay == null) {
            NFDebug.LogE("nf_common", new Exception("Pay config is missing"));
        } else {
            for (String key : pay.keySet()) {
                NFPayData data = parsePayData(key, pay.get(key));
                if (data != null) {
                    map.put(data.mPayId, data);
                }
            }
        }
        mPayDataMap = map;

        PayBase payBase = GameEntry.Adapter().getPayBase();
        if (payBase != null) {
            payBase.setPayData(map.values());
        } else {
            NFDebug.LogW("nf_common", "initPayData: no pay adapter is registered");
        }
    }

    private static NFPayData parsePayData(String key, Object value) {
        int payId;
        try {
            payId = Integer.parseInt(key.trim());
        } catch (NumberFormatException e) {
            NFDebug.LogE("nf_common", new Exception("Pay config: pay id is not a number: " + key));
            return null;
        }
        if (!(value instanceof JSONObject)) {
            NFDebug.LogE("nf_common", new Exception("Pay config: entry " + key + " is not an object"));
            return null;
        }
        JSONObject json = (JSONObject) value;
        Integer type = json.getInteger("Type");
        String productId = json.getString("Value");
        if (type == null || NFString.IsNullOrEmpty(productId)) {
            NFDebug.LogE("nf_common", new Exception("Pay config: entry " + key + " needs Type and Value"));
            return null;
        }
        NFPayData data = new NFPayData();
        data.mPayId = payId;
        data.mType = type;
        data.mPayType = (type == 1 || type == 3) ? IAB_TYPE_INAPP : IAB_TYPE_SUBS;
        data.mProductId = productId;
        return data;
    }

    /**
     * Buys the product of payId.
     *
     * @param iabType     1 buys it as an in-app product (PayBase.purchaseInApp), 2 as a
     *                    subscription (PayBase.purchaseSubs); any other value (0) leaves it to
     *                    the catalog (PayBase.purchaseInAppOreSubs)
     * @param payPlatform the payment platform: 0 the app store's billing (JniService passes 0),
     *                    1 the "nf_more_pay" module when one is registered, else the store's
     *                    billing (the debug view alternates 0 and 1 to try both)
     */
    public void purchaseInAppOreSubs(int payId, int iabType, int payPlatform) {
        PayBase payBase = getPayBase(payPlatform);
        if (payBase == null) {
            NFDebug.LogE("nf_common", new Exception("No pay adapter for payId:" + payId));
            return;
        }
        if (iabType == IAB_TYPE_INAPP) {
            payBase.purchaseInApp(payId);
        } else if (iabType == IAB_TYPE_SUBS) {
            payBase.purchaseSubs(payId);
        } else {
            payBase.purchaseInAppOreSubs(payId);
        }
    }

    /**
     * Buys from the game's JSON request {"payId": int, "serviceOrder": "..."} (the NFPayParam
     * field names "mPayId" and "mServiceOrder" are read as well) through the store's billing,
     * then hands the request to the game's JniBase delegate (toPay(NFPayParam)), as
     * JniService.toPay(payId, iabType) does with its arguments. Text that is not such a request
     * is logged and ignored.
     */
    public void purchaseInAppOreSubs(String params) {
        NFPayParam payParam = parsePayParam(params);
        if (payParam == null) {
            NFDebug.LogE("nf_common", new Exception("toPay: bad pay params: " + params));
            return;
        }
        PayBase payBase = getPayBase(PAY_PLATFORM_STORE);
        if (payBase != null) {
            payBase.purchaseInAppOreSubs(payParam);
        } else {
            NFDebug.LogE("nf_common", new Exception("No pay adapter for payId:" + payParam.mPayId));
        }
        if (JniBase.getDelegate() != null) {
            JniBase.getDelegate().toPay(payParam);
        }
    }

    private static NFPayParam parsePayParam(String params) {
        if (NFString.IsNullOrEmpty(params)) {
            return null;
        }
        JSONObject json;
        try {
            json = JSON.parseObject(params);
        } catch (Exception e) {
            return null;
        }
        if (json == null) {
            return null;
        }
        Integer payId;
        try {
            payId = json.containsKey("payId") ? json.getInteger("payId") : json.getInteger("mPayId");
        } catch (Exception e) {
            return null;
        }
        if (payId == null) {
            return null;
        }
        String serviceOrder = json.containsKey("serviceOrder") ? json.getString("serviceOrder") : json.getString("mServiceOrder");
        return new NFPayParam(payId, serviceOrder);
    }

    private static PayBase getPayBase(int payPlatform) {
        if (payPlatform == PAY_PLATFORM_MORE) {
            NFBaseAdapter more = GameEntry.Adapter().getBase(LibName.MorePayMgr);
            if (more instanceof PayBase) {
                return (PayBase) more;
            }
            NFDebug.LogD("nf_common", "No nf_more_pay module, paying through the store");
        }
        return GameEntry.Adapter().getPayBase();
    }
}
