/*
 * Connects the app's numeric pay IDs to Google Play Billing. loadConfig reads the "Pay" config
 * into two maps of NFPayData, keyed by pay ID and by store product ID, then builds and connects
 * one BillingClient. When setup succeeds, queryAll fetches prices for one-time and subscription
 * products, reports cached subscriptions and re-checks unfinished one-time orders; the price
 * results arrive through the two listener classes and fill productDetailsMap or skuDetailsMap.
 * startPay launches the purchase flow from those maps, and onPurchasesUpdated reports the outcome
 * through the PayCallback, logs revenue and then consumes or acknowledges the purchase.
 * Disconnects are retried through delayed app messages that myHandleMessage handles.
 */
package com.nf.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.nf.notification.NFNotification;
import com.nf.util.NFBundle;

import core.NFCore;

import json.Json;
import json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import paybase.BasePayService;
import paybase.PayCallback;
import paybase.PurchaseUtil;

import singular.SingularService;

import tools.BundleUtil;
import tools.NFLog;
import tools.StringUtil;

public class GooglePayService extends BasePayService
{
    /**
     * The "Pay" object from the app config: each key is a decimal pay ID and each value holds a
     * "Type" and a "Value" (the store product ID).
     */
    protected JsonObject payConfig = null;
    /**
     * productsById and productsBySku hold the same NFPayData objects, so a status or price written
     * through one map shows through the other; loadConfig clears and rebuilds both.
     */
    public Map<String, NFPayData> productsById = new HashMap<String, NFPayData>();
    public Map<String, NFPayData> productsBySku = new HashMap<String, NFPayData>();
    /**
     * Filled by onProductDetailsQueried; launchBillingFlow can start a purchase on the
     * ProductDetails path only if the product has an entry here.
     */
    public Map<String, ProductDetails> productDetailsMap = new HashMap<String, ProductDetails>();
    /**
     * Filled by onSkuDetailsQueried and read by launchBillingFlow when the client takes the
     * SkuDetails path.
     */
    public Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();

    protected PayCallback payCallback = null;
    /**
     * Null until initBillingClient runs with a non-null activity, and set back to null by
     * endConnection.
     */
    BillingClient billingClient = null;
    @SuppressLint("StaticFieldLeak")
    private static GooglePayService instance = null;
    /**
     * Stops a second startConnection while one is in flight; it is cleared when setup finishes, on
     * disconnect and in loadConfig.
     */
    boolean connecting = false;

    public GooglePayService() {
        LogVersionName("nf_google_pay_lib", "com.nf.pay.BuildConfig");
    }

    @Override
    public void onSubscriptionsRefresh() {
        reportValidSubscriptions();
    }

    /**
     * Only a failed Purchase reaches the callback; other operations are only logged. The shared
     * NFPayData of the pending product is changed in place, and pendingProductId is cleared so a
     * later failure does not report the same product. For example, response code 7 gives mStatus
     * 100, while a user cancel or a null result gives mStatus 2.
     */
    void handlePayFailure(PayOperation operation, BillingResult billingResult) {
        reportError(operation, billingResult);

        if (operation == PayOperation.Purchase) {
            NFPayData nfPayData = null;
            if (TextUtils.isEmpty(pendingProductId)) {
                nfPayData = new NFPayData();
            } else {
                nfPayData = getPayDataBySku(pendingProductId);
                if (nfPayData == null) {
                    nfPayData = new NFPayData();
                }
                pendingProductId = "";
            }
            if (billingResult != null && billingResult.getResponseCode() == 7) { // BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                nfPayData.mStatus = 100;
            } else {
                nfPayData.mStatus = 2;
            }

            if (getPayCallback() != null) {
                getPayCallback().onPayResult(nfPayData);
            }
        }
    }
    /**
     * Used only to make purchase states readable in log lines.
     */
    private String purchaseStateName(int state) {
        if (Purchase.PurchaseState.PURCHASED == state) {
            return "PURCHASED";
        } else if (Purchase.PurchaseState.PENDING == state) {
            return "PENDING";
        } else if (Purchase.PurchaseState.UNSPECIFIED_STATE == state) {
            return "UNSPECIFIED_STATE";
        } else {
            return "Unknown status.";
        }
    }

    /**
     * The client is built once and reused on retries; every purchase update it delivers goes to
     * onPurchasesUpdated.
     */
    void initBillingClient() {
        NFLog.log("nf_google_pay_lib", "Create connection");

        if (billingClient == null) {
            if (mActivity != null) {
                billingClient = BillingClient.newBuilder(mActivity)
                        .setListener((billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases))
                        .enablePendingPurchases()
                        .build();
            }
        }
        // Runs on every call, including retries; startConnection itself does nothing if the client
        // is ready or already connecting.
        startConnection();
    }

    /**
     * Only logs. A null result is logged with response code 0.
     */
    public void reportError(PayOperation purchase, BillingResult billingResult) {
        int subResponse = billingResult == null ? 0 : billingResult.getResponseCode();
        if (billingResult != null) {
            String msg = billingResult.getDebugMessage();
            NFLog.log("nf_google_pay_lib","Pay operation failed: tag=", purchase.name(), ",responseCode="
                    , NFLog.str(subResponse), "msg:", msg);
        } else {
            NFLog.log("nf_google_pay_lib", "Pay operation failed: tag=", purchase.name(), ",responseCode=", NFLog.str(subResponse), "msg:null");
        }
    }

    /**
     * Tags log lines and selects the failure handling in handlePayFailure; each label equals its
     * constant name.
     */
    public enum PayOperation {
        Query("Query"),
        Purchase("Purchase"),
        Setup("Setup"),
        Consume("Consume"),
        AcKnowledgePurchase("AcKnowledgePurchase"),
        History("History");

        public String label;

        PayOperation(String label) {
            this.label = label;
        }
    }

    /**
     * amount is passed on as given, which is micros at the call site (for example 990000 for a
     * price of 0.99). The bundle is recycled after logging, so it must not be kept.
     */
    protected static void reportPurchaseSuccess(long amount, String unit) {
        NFBundle bundle = NFBundle.create("purchase_amount", String.valueOf(amount));
        bundle.putString("purchase_unit", unit);
        if (NFCore.analytics() != null) {
            NFCore.analytics().logEvent("purchase_success", bundle);
        }
        bundle.recycle();
    }

    public static void init(Activity activity) {
        getInstance().Init(activity);
    }

    public static void setCallback(PayCallback callback) {
        getInstance().payCallback = callback;
    }

    public PayCallback getPayCallback() {
        return payCallback;
    }

    public NFPayData getPayDataBySku(String skuId) {
        if (productsBySku.containsKey(skuId)) {
            return productsBySku.get(skuId);
        }
        return null;
    }

    public NFPayData fillProductDetails(NFPayData payData, String productType, ProductDetails productDetails) {
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            if (productDetails.getSubscriptionOfferDetails() != null && productDetails.getSubscriptionOfferDetails().size() > 0) {
                payData.mPrice = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                payData.mPriceAmountMicros = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                payData.mPriceCurrencyCode = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
            }
        } else if (BillingClient.ProductType.INAPP.equals(productType)) {
            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                payData.mPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                payData.mPriceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                payData.mPriceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            }
        }
        return payData;
    }

    public NFPayData fillSkuDetails(NFPayData payData, String productType, SkuDetails skuDetails) {
        payData.mPrice = skuDetails.getPrice();
        payData.mPriceAmountMicros = skuDetails.getPriceAmountMicros();
        payData.mPriceCurrencyCode = skuDetails.getPriceCurrencyCode();
        return payData;
    }

    /**
     * Creates the shared instance on first use and registers it with NFCore under the library
     * name.
     */
    public static GooglePayService getInstance() {
        if (instance == null) {
            instance = new GooglePayService();
            NFCore.libs().register("nf_google_pay_lib", instance);
        }
        return instance;
    }

    /**
     * Returns the cached list if there is one. Otherwise it starts an async SUBS query and returns
     * null; handleQueriedPurchases then stores the list and clears the in-progress flag, so a
     * later call can see it. It also returns null while a query is marked in progress.
     */
    public List<Purchase> getSubscriptionPurchases() {
        if (subsQueryInProgress) {
            return null;
        }
        subsQueryInProgress = true;
        if (this.subscriptionPurchases == null) {
            NFLog.log("nf_google_pay_lib", "No subscription cache found. Proceed to query subscription order information.");
            queryPurchasesAsync(BillingClient.ProductType.SUBS);
        }
        return this.subscriptionPurchases;
    }

    /**
     * A null list is logged as count -1. The callback gets a type-2 list only when there is at
     * least one subscription, and only subscriptions whose product is configured are included.
     */
    private void reportValidSubscriptions() {
        List<Purchase> subscriptionsList = getSubscriptionPurchases();
        NFPayList payList = new NFPayList();
        payList.mType = 2;
        if (subscriptionsList == null) {
            NFLog.log("nf_google_pay_lib", "Valid subscription count: -1 (Query failed).");
        } else {
            if (subscriptionsList.isEmpty()) {
                NFLog.log("nf_google_pay_lib", "Valid subscription count: 0 (No valid subscriptions).");
            } else {
                NFLog.log("nf_google_pay_lib", "Valid subscription count:", NFLog.str(subscriptionsList.size()), "(Valid subscriptions)");
                for (int i = 0; i < subscriptionsList.size(); i++) {
                    Purchase purchase = subscriptionsList.get(i);
                    // The product ID is read from the "productId" field of the purchase's original
                    // JSON, not through PurchaseUtil.
                    NFPayData nfPayData = getPayDataBySku(Json.parseObject(purchase.getOriginalJson()).getString("productId"));
                    if (nfPayData != null) {
                        nfPayData.mPurchaseTime = purchase.getPurchaseTime();
                        nfPayData.mStatus = 1;
                        nfPayData.mOrderId = purchase.getOrderId();
                        payList.addData(nfPayData);
                    }
                }

                if (getPayCallback() != null) {
                    getPayCallback().onPayList(payList);
                }
            }
        }
    }

    /**
     * Response code 0 is OK. Each purchase is checked first, which marks it and notifies
     * onPurchaseChecked. Purchased one-time items of Type 1 are then consumed and other
     * unacknowledged ones acknowledged. The subscription list is cached only on success, but the
     * in-progress flag is cleared on any result so a failed query can run again.
     */
    private void handleQueriedPurchases(String productType, BillingResult billingResult, List purchases) {
        if (billingResult.getResponseCode() == 0) {
            for (Purchase purchase : (List<Purchase>) purchases) {
                boolean needConsume = checkPurchase(productType, purchase);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (productType.equals(BillingClient.ProductType.INAPP)) {
                        if (needConsume) {
                            consumePurchase(purchase.getPurchaseToken());
                        } else if (acknowledgeEnabled && !purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase.getPurchaseToken());
                        }
                    } else if (productType.equals(BillingClient.ProductType.SUBS)) {
                        if (acknowledgeEnabled && !purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase.getPurchaseToken());
                        }
                    }
                } else {
                    NFLog.log("nf_google_pay_lib", "Unpaid order:", PurchaseUtil.getProductId(purchase));
                }
            }
            if (productType.equals(BillingClient.ProductType.SUBS)) {
                this.subscriptionPurchases = purchases;
                NFLog.log("nf_google_pay_lib", "Cache subscription order information.");
            }
        }

        if (productType.equals(BillingClient.ProductType.SUBS)) {
            subsQueryInProgress = false;
        }
    }

    private void querySkuType(String productType) {
        if (billingClient == null) {
            reportError(PayOperation.Query, null);
            return;
        }

        // Maps the product type onto the same 1/2 scheme that loadConfig stores in mPayType, so
        // only configured products of this type are queried.
        int payType = productType.equals(BillingClient.ProductType.SUBS) ? 2 : 1;
        NFLog.log("nf_google_pay_lib", "Querying product type: ", productType);
        if (!productsById.isEmpty()) {
            List<QueryProductDetailsParams.Product> list = new ArrayList<>();
            for (Map.Entry<String, NFPayData> entry : productsById.entrySet()) {
                NFPayData nfPayData = entry.getValue();
                if (nfPayData.mPayType == payType) {
                    list.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(nfPayData.mProductId)
                                    .setProductType(productType)
                                    .build());
                    NFLog.log("nf_google_pay_lib", "Product ID being queried:", nfPayData.mProductId);
                }
            }

            if (!list.isEmpty()) {
                // When the client reports the feature named by this string as
                // FEATURE_NOT_SUPPORTED, prices are fetched through the older SkuDetails API
                // instead of ProductDetails. launchBillingFlow makes the same check, so the map
                // filled here is the one read at purchase time.
                BillingResult responseCode = billingClient.isFeatureSupported("fff");
                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    List<String> skuList = new ArrayList<>();
                    for (Map.Entry<String, NFPayData> entry : productsById.entrySet()) {
                        NFPayData nfPayData = entry.getValue();
                        if (nfPayData.mPayType == payType) {
                            skuList.add(nfPayData.mProductId);
                            NFLog.log("nf_google_pay_lib", "The product ID being queried:", nfPayData.mProductId);
                        }
                    }
                    SkuDetailsParams.Builder skuDesParams = SkuDetailsParams.newBuilder();
                    skuDesParams.setSkusList(skuList).setType(productType);
                    billingClient.querySkuDetailsAsync(skuDesParams.build(), new SkuDetailsQueryListener(this, productType));
                } else {
                    QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                            .setProductList(list)
                            .build();
                    billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsQueryListener(this, productType));
                }
            } else {
                if (payType == 1) {
                    NFLog.log("nf_google_pay_lib", "Unable to find consumption product configuration information.");
                } else {
                    NFLog.log("nf_google_pay_lib", "Subscription product configuration information not found.");
                }
            }
        } else {
            NFLog.log("nf_google_pay_lib", "Product configuration information not found.");
        }
    }

    /**
     * The query runs on an NFCore task rather than on the caller's thread, and it is skipped when
     * no activity has been loaded.
     */
    private void queryProductsAsync(String productType) {
        if (mActivity == null) {
            NFLog.logError("nf_google_pay_lib", "mActivity is null");
            return;
        }

        NFCore.tasks().run(() -> querySkuType(productType));
    }

    /**
     * If the client is not ready, this only starts a connection and the query is not queued; a
     * successful setup then calls queryAll, which queries again.
     */
    private void queryPurchasesAsync(String productType) {
        BillingClient client = billingClient;
        if (client == null) {
            return;
        }

        if (!client.isReady()) {
            startConnection();
        } else {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), (billingResult, purchases) -> handleQueriedPurchases(productType, billingResult, purchases));
        }
    }

    /**
     * Only configured products are reported, as a type-1 list, and their details are cached for
     * launchBillingFlow. The callback is skipped when no returned product matches the config.
     */
    public void onProductDetailsQueried(String productType, List<ProductDetails> productDetailsList) {
        if (productDetailsList.size() == 0) {
            NFLog.log("nf_google_pay_lib", "onQuerySuccess list is null ");
        }
        NFPayList payList = new NFPayList();
        payList.mType = 1;

        if (NFLog.isDebug())
            NFLog.log("nf_google_pay_lib", "skuType:", productType, "Number of products list.size:" + NFLog.str(productDetailsList.size()));

        for (int i = 0; i < productDetailsList.size(); i++) {
            ProductDetails productDetails = productDetailsList.get(i);
            NFPayData payData = getPayDataBySku(productDetails.getProductId());
            if (payData != null) {
                payData.mProductId = productDetails.getProductId();
                payData = fillProductDetails(payData, productType, productDetails);
                payList.addData(payData);
                productDetailsMap.put(productDetails.getProductId(), productDetails);
            }
        }
        if (payList.size() >= 1 && getPayCallback() != null) {
            getPayCallback().onPayList(payList);
        }
    }

    /**
     * The SkuDetails counterpart of onProductDetailsQueried; it fills skuDetailsMap instead.
     */
    public void onSkuDetailsQueried(String productType, List<SkuDetails> skuDetailsList) {
        if (skuDetailsList.size() == 0) {
            NFLog.log("nf_google_pay_lib", "onQuerySuccess list is null ");
        }
        NFPayList payList = new NFPayList();
        payList.mType = 1;

        if (NFLog.isDebug())
            NFLog.log("nf_google_pay_lib", "skuType:", productType, "Number of products list.size:" + NFLog.str(skuDetailsList.size()));

        for (int i = 0; i < skuDetailsList.size(); i++) {
            SkuDetails skuDetails = skuDetailsList.get(i);
            NFPayData payData = getPayDataBySku(skuDetails.getSku());
            if (payData != null) {
                payData.mProductId = skuDetails.getSku();
                payData = fillSkuDetails(payData, productType, skuDetails);
                payList.addData(payData);
                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
            }
        }
        if (payList.size() >= 1 && getPayCallback() != null) {
            getPayCallback().onPayList(payList);
        }
    }

    private void runPurchase(String productId) {
        launchBillingFlow(productId);
    }

    /**
     * For example, the entry "3": {"Type":1,"Value":"coins_100"} gives mPayId 3, mType 1 and
     * mPayType 1 (one-time), stored under "3" and "coins_100". Type 3 is also one-time, and any
     * other Type counts as a subscription. A non-numeric key makes Integer.parseInt throw.
     * connecting is reset so the new initBillingClient can connect.
     */
    void loadConfig(Activity activity) {
        mActivity = activity;

        if (NFCore.config().getConfig() != null) {
            payConfig = NFCore.config().getConfig().getObject("Pay");
        } else {
            NFLog.logError("nf_google_pay_lib", "mPayObject(Pay config) is null");
        }

        productsById.clear();
        productsBySku.clear();

        if (payConfig != null) {
            for (String key : payConfig.keySet()) {
                JsonObject json = payConfig.getObject(key);
                if (NFLog.isDebug())
                    NFLog.log("nf_google_pay_lib", "SKU configuration：", json.toJsonString());
                NFPayData nfPayData = new NFPayData();
                nfPayData.mPayId = Integer.parseInt(key);
                nfPayData.mType = json.getInt("Type");
                nfPayData.mPayType = (nfPayData.mType == 1 || nfPayData.mType == 3) ? 1 : 2;
                nfPayData.mProductId = json.getString("Value");
                productsById.put(key, nfPayData);
                productsBySku.put(nfPayData.mProductId, nfPayData);
            }
        } else {
            NFLog.logError("nf_google_pay_lib", "Pay config Parse error!");
        }

        connecting = false;
        initBillingClient();
    }

    @Override
    public void Init(Activity activity) {
        loadConfig(activity);
    }

    /**
     * Called after each successful setup. Subscription prices are requested before the cached
     * subscriptions are reported, and the one-time order check runs last.
     */
    public void queryAll() {
        NFLog.log("nf_google_pay_lib", "Begin querying consumed product information.");
        queryProductsAsync(BillingClient.ProductType.INAPP);
        NFLog.log("nf_google_pay_lib", "Begin querying subscription product information.");
        queryProductsAsync(BillingClient.ProductType.SUBS);
        NFLog.log("nf_google_pay_lib", "Begin querying valid subscription information.");
        reportValidSubscriptions();
        NFLog.log("nf_google_pay_lib", "Begin querying the consumption product order status.");
        queryPurchasesAsync(BillingClient.ProductType.INAPP);
    }

    /**
     * Returns true only for a purchased product of Type 1; Type 3 products are one-time but are
     * acknowledged rather than consumed. A purchase that is not yet purchased is reported as a new
     * NFPayData with status 2 and only its order ID.
     */
    boolean handlePurchaseResult(Purchase purchase) {
        boolean needConsume = false;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String productId = PurchaseUtil.getProductId(purchase);
            NFPayData payData = getPayDataBySku(productId);
            if (payData != null) {
                payData.mStatus = 1;
                payData.mPurchaseTime = purchase.getPurchaseTime();
                payData.mQuantity = purchase.getQuantity();
                payData.mOrderId = purchase.getOrderId();
                if (getPayCallback() != null) {
                    getPayCallback().onPayResult(payData);
                }
                NFLog.log("nf_google_pay_lib", "Pay Success:", productId);
                if (payData.mType == 1) {
                    needConsume = true;
                }
            } else {
                NFLog.log("nf_google_pay_lib", "Pay Failed:", productId);
            }
        } else {
            NFLog.log("nf_google_pay_lib", "Pay Failed2");
            NFPayData payData = new NFPayData();
            payData.mStatus = 2;
            payData.mOrderId = purchase.getOrderId();
            if (getPayCallback() != null) {
                getPayCallback().onPayResult(payData);
            }
        }
        return needConsume;
    }

    /**
     * launchBillingFlow disables interstitials before a purchase; message 6603, posted 1000 ms
     * later, makes myHandleMessage allow them again. Every non-OK code, and OK with a null list,
     * ends in handlePayFailure.
     */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (interstitialDelayPending) {
            NFLog.log("nf_google_pay_lib", "Delay setting can play and switch background interstitial screen");
            interstitialDelayPending = false;
            NFCore.app().postMessage(6603, null, 1000L);
        }
        if (billingResult == null) {
            NFLog.logError("nf_google_pay_lib", "doPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        if (NFLog.isDebug()) {
            String debugMessage = billingResult.getDebugMessage();
            NFLog.log("nf_google_pay_lib", "doPurchasesUpdated responseCode:", responseCode + ", debugMessage:", debugMessage);
        }

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    NFLog.log("nf_google_pay_lib", "doPurchasesUpdated: null purchase list");
                    handlePayFailure(PayOperation.Purchase, billingResult);
                } else {
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                NFLog.log("nf_google_pay_lib", "doPurchasesUpdated: User canceled the purchase/User canceled");
                handlePayFailure(PayOperation.Purchase, billingResult);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                NFLog.logWarn("nf_google_pay_lib", "doPurchasesUpdated: Developer error Configuration not recognized. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with the release key.");
                handlePayFailure(PayOperation.Purchase, billingResult);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                NFLog.logWarn("nf_google_pay_lib", "doPurchasesUpdated: The user already owns this item/User already owns this product");
                handlePayFailure(PayOperation.Purchase, billingResult);
                break;
            default:
                handlePayFailure(PayOperation.Purchase, billingResult);
                break;
        }
    }

    /**
     * Each purchase is reported to the callback first. For a completed one, analytics gets the
     * amount in micros and Singular gets currency units (for example 1990000 micros becomes 1.99).
     * The prices come from the details query, so without a query they keep NFPayData's defaults.
     * The order system is then told, and the item is consumed or acknowledged.
     */
    private void processPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            boolean needConsume = handlePurchaseResult(purchase);

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                String productId = PurchaseUtil.getProductId(purchase);
                String productType = getPayType(productId);
                NFPayData nfPayData = productsBySku.get(productId);
                if (nfPayData != null) {
                    reportPurchaseSuccess(nfPayData.mPriceAmountMicros, nfPayData.mPriceCurrencyCode);
                    SingularService singular = (SingularService) NFCore.libs().get("nf_singular_lib");
                    if (null != singular) {
                        singular.logRevenue(nfPayData.mPriceCurrencyCode, ((float) nfPayData.mPriceAmountMicros) / 1000000, purchase);
                    }
                }
                NFCore.orders().onPaid(productId);

                if (BillingClient.ProductType.INAPP.equals(productType)) {
                    if (needConsume) {
                        consumePurchase(purchase.getPurchaseToken());
                    } else if (acknowledgeEnabled && !purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase.getPurchaseToken());
                    }
                } else if (BillingClient.ProductType.SUBS.equals(productType)) {
                    if (acknowledgeEnabled && !purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase.getPurchaseToken());
                    }
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                NFLog.log("nf_google_pay_lib", "Pending orders:", PurchaseUtil.getProductId(purchase));
            }
        }
    }

    /**
     * Returns null for an unknown product, so processPurchases then neither consumes nor
     * acknowledges it.
     */
    public String getPayType(String productId) {
        if (productsBySku.containsKey(productId)) {
            NFPayData nfPayData = productsBySku.get(productId);
            if (nfPayData != null && nfPayData.mPayType == 1) {
                return BillingClient.ProductType.INAPP;
            }
            return BillingClient.ProductType.SUBS;
        }
        return null;
    }

    /**
     * A finished setup, OK or not, resets the retry counter. On disconnect the client is ended and
     * message 6602 is sent after 2000 ms to call retryConnect. With maxRetries 6, retries are sent
     * while retryCount is 0 through 6, so at most 7 in a row before a setup resets the count.
     * Exceptions are forwarded to NFNotification instead of being thrown.
     */
    void startConnection() {
        try {
            if (!billingClient.isReady() && !connecting) {
                NFLog.log("nf_google_pay_lib", "BillingClient: Start connection...");
                connecting = true;
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        NFLog.log("nf_google_pay_lib", "onBillingSetupFinished ");
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            queryAll();
                        } else {
                            reportError(PayOperation.Setup, billingResult);
                        }
                        retryCount = 0;
                        connecting = false;
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        NFLog.logWarn("nf_google_pay_lib", "Initialization failed:onBillingServiceDisconnected");
                        connecting = false;
                        if (billingClient != null) {
                            try {
                                billingClient.endConnection();
                            } catch (Exception e) {
                                NFLog.logException("endConnection " + e.getMessage());
                            }
                        }

                        if (retryCount <= maxRetries) {
                            retryCount++;
                            Message msg = Message.obtain();
                            msg.what = 6602;
                            NFCore.app().sendMessageDelayed(msg, 2000L);
                        }
                    }
                });
            }
        } catch (Exception e) {
            NFNotification.PushData("Firebase_Data_Log", "LogException", e);
        }
    }

    /**
     * Reuses the existing client when there is one; only startConnection's guards decide whether a
     * new connection starts.
     */
    public void retryConnect() {
        initBillingClient();
    }

    /**
     * Returns an empty string for an unknown pay ID, which startPay treats as an error.
     */
    public String getProductIdByPayId(String payId) {
        if (productsById.containsKey(payId)) {
            NFPayData nfPayData = productsById.get(payId);
            if (nfPayData != null)
                return nfPayData.mProductId;
        }
        return "";
    }

    /**
     * The pay ID is turned into its string key, and the purchase runs on an NFCore task.
     */
    @Override
    public void startPay(int payId) {
        String productId = getProductIdByPayId("" + payId);
        if (!StringUtil.isEmpty(productId)) {
            NFCore.tasks().run(() -> runPurchase(productId));
        } else {
            NFLog.logError("nf_google_pay_lib", productId + "productId is null, payId:" + payId);
        }
    }

    @Override
    public void payFromId(int payId) {
        startPay(payId);
    }

    @Override
    public void payWithRetry(int payId) {
        startPay(payId);
    }

    /**
     * Message.getData creates an empty bundle when none was set, so the data-less 6602 retry
     * message sent by startConnection still reaches its branch. The bundle is recycled after
     * handling.
     */
    @Override
    public void myHandleMessage(Message msg) {
        Bundle msgData = msg.getData();
        if (msgData != null) {
            if (msg.what == 6603) {
                NFLog.log("nf_google_pay_lib", "After receiving the delay setting, you can play and switch to background interstitial screen.");
                NFCore.app().setInterstitialAllowed(true);
            } else if (msg.what == 6602) {
                retryConnect();
            }
            BundleUtil.recycle(msgData);
        }
    }

    @Override
    public void onDestroy() {
        // The connection is ended before the base class teardown.
        endConnection();
        super.onDestroy();
    }

    /**
     * Consuming the token lets the same one-time product be bought again; the result is only
     * logged.
     */
    public void consumePurchase(String purchaseToken) {
        if (billingClient == null) {
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    NFLog.log("nf_google_pay_lib", "Consumption of item successful:", purchaseToken);
                } else {
                    reportError(PayOperation.Consume, billingResult);
                }
            }
        });
    }

    /**
     * The result is only logged; acknowledge failures are not retried here.
     */
    private void acknowledgePurchase(String purchaseToken) {
        if (billingClient == null) {
            return;
        }
        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    NFLog.log("nf_google_pay_lib", "Confirmation of successful purchase of the item.");
                } else {
                    reportError(PayOperation.AcKnowledgePurchase, billingResult);
                }
            }
        });
    }

    /**
     * A purchase starts only with a ready client and cached details for the product; in every
     * other case the caller gets handlePayFailure with status 2. If the client is not ready, no
     * reconnect is started. pendingProductId lets a failure report name the product.
     */
    private void launchBillingFlow(String productId) {
        if (billingClient == null) {
            NFLog.log("nf_google_pay_lib", "Error occurred: Not initialized properly.");
            return;
        }

        if (billingClient.isReady()) {
            NFLog.log("nf_google_pay_lib", "You cannot play interstitial ads after switching to the background.");
            interstitialDelayPending = true;
            NFCore.app().setInterstitialAllowed(false);
            pendingProductId = productId;

            BillingResult responseCode = billingClient.isFeatureSupported("fff");
            if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                SkuDetails skuDetails = skuDetailsMap.get(productId);
                if (skuDetails != null) {
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
                    billingClient.launchBillingFlow(mActivity, billingFlowParams);
                } else {
                    handlePayFailure(PayOperation.Purchase, null);
                }
            } else {
                ProductDetails productDetails = productDetailsMap.get(productId);
                if (productDetails != null) {
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    // A subscription purchase needs an offer token, and the first offer is always
                    // used, the same offer whose price fillProductDetails reported.
                    if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType()) && productDetails.getSubscriptionOfferDetails() != null) {
                        productDetailsParamsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                        .build()
                        );
                    } else {
                        productDetailsParamsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .build()
                        );
                    }
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    billingClient.launchBillingFlow(mActivity, billingFlowParams);
                } else {
                    handlePayFailure(PayOperation.Purchase, null);
                }
            }
        } else {
            handlePayFailure(PayOperation.Purchase, null);
        }
    }

    /**
     * Like handlePurchaseResult, but it notifies onPurchaseChecked and sets no order ID or
     * quantity; orders that are not yet purchased are only logged. Used for orders found by
     * queryPurchasesAsync, not for new purchases.
     */
    public boolean checkPurchase(String productType, Purchase purchase) {
        NFLog.log("nf_google_pay_lib", "Checking order (", productType, "): Product ID:", PurchaseUtil.getProductId(purchase), "(Order status:", purchaseStateName(purchase.getPurchaseState()), ")");

        boolean needConsume = false;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String productId = PurchaseUtil.getProductId(purchase);
            NFPayData payData = getPayDataBySku(productId);
            if (payData != null) {
                payData.mStatus = 1;
                payData.mPurchaseTime = purchase.getPurchaseTime();
                if (payData.mType == 1) {
                    needConsume = true;
                }
                if (NFLog.isDebug())
                    NFLog.log("nf_google_pay_lib", "Checking order details:", purchase.toString(), "Is it a consumable item:", needConsume ? "Yes" : "No");
                else
                    NFLog.log("nf_google_pay_lib", "Purchased item:", productId, "Is it a consumable item:", needConsume ? "Yes" : "No");
                if (getPayCallback() != null) {
                    getPayCallback().onPurchaseChecked(payData);
                }
            } else {
                NFLog.log("nf_google_pay_lib", "Not found:", productId);
            }
        } else {
            NFLog.log("nf_google_pay_lib", "Not yet paid.");
        }

        return needConsume;
    }

    /**
     * Only a ready client is ended and dropped; a client that is not ready is kept.
     */
    public void endConnection() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    boolean acknowledgeEnabled = true; // Whether to enable "Acknowledged."
    /**
     * Set by launchBillingFlow and read and cleared by handlePayFailure; a successful purchase
     * does not clear it.
     */
    String pendingProductId = "";
    /**
     * Blocks overlapping subscription queries; handleQueriedPurchases clears it for the SUBS type.
     */
    boolean subsQueryInProgress = false;
    /**
     * Set when a billing flow starts so the next purchase update posts message 6603 once.
     */
    boolean interstitialDelayPending = false;
    /**
     * Counts retries after disconnects; reset when setup finishes.
     */
    int retryCount = 0;
    int maxRetries = 6;
    /**
     * Null means no successful SUBS query yet; an empty list means the query found no
     * subscriptions.
     */
    List<Purchase> subscriptionPurchases = null;
}
