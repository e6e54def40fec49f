/*
 * Runs Google Play Billing for the game's configured products. One shared instance builds a
 * BillingClient and connects it; once connected it fetches product details for one-time and
 * subscription products and checks the purchases the device already holds. A purchase starts from
 * a pay id: the id is mapped to a product id, saved to settings and launched through the billing
 * flow, using ProductDetails cached by the product query. Results return through
 * doPurchasesUpdated, which turns each Purchase into an NFPayData, checks the order id, records
 * revenue and the order, notifies the PayListener and then consumes or acknowledges the purchase.
 * Failures are logged and tracked as a purchase-fail event, and lost connections are retried after
 * a delay through handler messages.
 */
package com.nf.pay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.nf.analytics.AnalyticsBase;
import com.nf.analytics.TrackDataBase;
import com.nf.constant.CallBackStatus;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.room.db.pay.DBPayEntity;
import com.nf.util.BundlePool;
import com.nf.util.NFSetting;
import com.nf.util.NFString;
import com.nf.util.debug.NFDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Relies on PayBase for the listener, the activity, the configured pay data lookups by pay id and
 * product id, and the shared pay tracking helper.
 */
public class GooglePayMgr extends PayBase {

    /**
     * Created lazily by getInstance and registered with the adapter registry at the same moment.
     */
    private static GooglePayMgr mGooglePayMgrInstance;
    /**
     * Set to null when the service disconnects or endConnection runs, so the next createClient
     * builds a fresh client.
     */
    BillingClient mBillingClient;
    /**
     * When true, any purchased item that is not consumed, and any subscription, is acknowledged if
     * it has not been already.
     */
    boolean mIsAutoAcknowledgePurchase = true;
    /**
     * True while a subscription purchase query started by getPurchasesSizeSubs is in flight; the
     * SUBS query callback clears it.
     */
    boolean mIsQuerySubs;
    /**
     * Guards startConnection so a second call made while setup is still pending does not open
     * another connection.
     */
    boolean mStartConnection;
    /**
     * Filled by onQuerySuccess and read by purchase; a product with no entry here cannot be bought
     * and fails at once.
     */
    protected Map<String, ProductDetails> mProductDetailsByProductId = new HashMap<>();
    /**
     * Product and server order of the purchase in progress; payErrorTrack reports both, and
     * doPurchaseFail clears them.
     */
    String mPayingProductId = "";
    /**
     * In-memory pay id of the current purchase; 0 means unknown, and getPayId then falls back to
     * the value saved in settings.
     */
    int mPayId = 0;
    String mServiceOrder = null;
    /**
     * Set when a billing flow starts and cleared on the next purchase update, which re-enables
     * interstitials after a delay.
     */
    boolean mBanSplash = false;
    String pay_api = "7.1.1";
    /**
     * Counts reconnect attempts after disconnects; any finished setup, successful or not, resets
     * it to 0.
     */
    int mReloadTryCount = 0;
    /**
     * With the check reconnecting while the count is at most this value, counts 0 through 6 each
     * schedule a retry, so seven retries in a row at most.
     */
    int mMaxReloadTryCount = 6;
    /**
     * Last successful SUBS purchase list, returned by getPurchasesSizeSubs while a fresh query
     * runs.
     */
    List<Purchase> mSubs = null;

    public GooglePayMgr() {
        logVersionName("nf_google_pay", "com.nf.pay.BuildConfig");
    }

    /**
     * 单例模式
     */
    public static GooglePayMgr getInstance() {
        // The first call both creates the instance and registers it, so the registry holds exactly
        // the object every static entry point uses.
        if (null == mGooglePayMgrInstance) {
            mGooglePayMgrInstance = new GooglePayMgr();
            GameEntry.Adapter().addAdapters("nf_google_pay", mGooglePayMgrInstance);
        }
        return mGooglePayMgrInstance;
    }

    /**
     * Writes the listener onto the singleton, since the static Init overloads have no instance of
     * their own.
     */
    private static void SetListener(PayListener mListener) {
        GooglePayMgr.getInstance().mListener = mListener;
    }

    public static void Init() {
        GooglePayMgr.getInstance().initActivity();
    }

    public static void Init(PayListener listener) {
        // The listener is set before initialization so callbacks from the startup product and
        // purchase queries reach it.
        SetListener(listener);
        GooglePayMgr.Init();
    }

    @Override
    protected void initActivity() {
        initGooglePay();
    }

    void initGooglePay() {
        // Pay configuration is loaded first because queryInventory reads it to decide which
        // product ids to request.
        GameEntry.MorePayControl().initPayData();
        // Cleared so a new connection attempt is not blocked by a flag left over from an earlier,
        // unfinished setup.
        mStartConnection = false;
        createClient();
    }

    ///////////////////////////////////////////////////////////////////////////
//                     首先创建BillingClient
    ///////////////////////////////////////////////////////////////////////////

    void createClient() {
        NFDebug.LogD("nf_google_pay", "Create connection");
        // Reuses an existing client; a new one is built only when none exists and an activity is
        // available to bind it to.
        if (mBillingClient == null && getActivity() != null) {
            mBillingClient = BillingClient.newBuilder(getActivity())
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                            // Every purchase update, whether from a launched flow or delivered by
                            // the store later, goes through doPurchasesUpdated.
                            GooglePayMgr.this.doPurchasesUpdated(billingResult, list);
                        }
                    })
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }
        startConnection();
    }

    @Override
    public void reloadTry() {
        // Retries go through createClient because a disconnect nulls the client, which must then
        // be rebuilt before connecting again.
        createClient();
    }

    @Override
    public void myHandleMessage(Message msg) {
        Bundle data = msg.getData();
        if (data == null) {
            return;
        }
        // Message 6603 is sent by doPurchasesUpdated one second after a purchase result and turns
        // interstitial display back on.
        if (msg.what == 6603) {
            NFDebug.LogD("nf_google_pay", "After receiving the delay setting, you can play and switch to background interstitial screen.");
            GameEntry.ActivityMgr().setShowSplashStatus(true);
        } else if (msg.what == 6602) {
            reloadTry();
        }
        // The message bundle is returned to BundlePool once handled.
        BundlePool.Recycle(data);
    }

    //////////////////////////////////////////////////////////////////////////
    ////连接服务  当BillingClient创建完毕后，我们开始连接到Play商店。
    /////////////////////////////////////////////////////////////////////////

    void startConnection() {
        try {
            // Connects only when the client is not ready and no setup is already pending;
            // otherwise the call does nothing.
            if (!mBillingClient.isReady() && !mStartConnection) {
                NFDebug.LogD("nf_google_pay", "BillingClient: Start connection...");
                mStartConnection = true;
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        NFDebug.LogD("nf_google_pay", "onBillingSetupFinished ");
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Connection success starts the product detail and existing purchase
                            // queries.
                            GooglePayMgr.this.onConnectionSuccess();
                        } else {
                            GooglePayMgr.this.doFailLog(GoogleBillingListenerTag.Setup, billingResult);
                        }
                        // Both flags are reset on any setup result, so later disconnects get the
                        // full retry budget and new attempts are allowed.
                        mReloadTryCount = 0;
                        mStartConnection = false;
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        NFDebug.LogW("nf_google_pay","Initialization failed:onBillingServiceDisconnected");
                        mStartConnection = false;
                        if (mBillingClient != null) {
                            try {
                                // The disconnected client is ended and dropped, so the retry
                                // rebuilds it in createClient instead of reusing it.
                                mBillingClient.endConnection();
                                mBillingClient = null;
                            } catch (Exception e) {
                                NFDebug.LogW("endConnection " + e.getMessage());
                            }
                        }

                        // Example: after three disconnects without a successful setup the count is
                        // 3, so a fourth retry is scheduled and the count becomes 4.
                        if (mReloadTryCount <= mMaxReloadTryCount) {
                            ++mReloadTryCount;
                            GameEntry.Handler().sendEmptyMessageDelayed(6602, 2000);
                        }
                    }
                });
            }
        } catch (Exception e) {
            NFDebug.LogE("nf_google_pay", e);
        }
    }


    public void onConnectionSuccess() {

        NFDebug.LogD("nf_google_pay", "Begin querying consumed product information.");
        // Queries here are async and independent; product details and purchase checks may finish
        // in any order.
        queryInventory(BillingClient.ProductType.INAPP);

        NFDebug.LogD("nf_google_pay", "Begin querying subscription product information.");
        queryInventory(BillingClient.ProductType.SUBS);

        NFDebug.LogD("nf_google_pay", "Begin querying valid subscription information.");

        NFDebug.LogD("nf_google_pay", "Begin querying the consumption product order status.");
        // One-time purchases left unconsumed or unacknowledged are found here and finished through
        // doRecheck.
        queryPurchasesAsync(BillingClient.ProductType.INAPP);

        // Subscription purchases are checked the same way, and on success the list is cached in
        // mSubs.
        checkSubs();
    }

    public void endConnection() {
        // The client is ended and cleared only when ready; a client that never connected is kept.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    @SuppressLint("SwitchIntDef")
    void doPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

        // 延迟恢复插屏广告的播放
        if (mBanSplash) {
            NFDebug.LogD("nf_google_pay", "Delay setting can play and switch background interstitial screen");
            mBanSplash = false;
            GameEntry.Handler().sendEmptyMessageDelayed(6603, 1000);
        }

        if (billingResult == null) {
            NFDebug.LogE("nf_google_pay", "doPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        if (NFDebug.IsDebug()) {
            String debugMessage = billingResult.getDebugMessage();
            NFDebug.LogD("nf_google_pay", "doPurchasesUpdated responseCode:", responseCode + ", debugMessage:", debugMessage);
        }

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // OK with no purchase list is handled as a failed purchase so the caller still
                // gets a status callback.
                if (purchases == null) {
                    NFDebug.LogD("nf_google_pay", "doPurchasesUpdated: null purchase list");
                    doPurchaseFail(GoogleBillingListenerTag.Purchase, billingResult);
                } else {
                    doProcessPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                NFDebug.LogD("nf_google_pay", "doPurchasesUpdated: User canceled the purchase/User canceled");
                doPurchaseFail(GoogleBillingListenerTag.Purchase, billingResult);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                NFDebug.LogW("nf_google_pay", "doPurchasesUpdated: The user already owns this item/User already owns this product");
                // ALREADY_OWNED with purchases is processed like a success, letting an owned but
                // unconsumed item be consumed or acknowledged now.
                if (purchases == null || purchases.isEmpty()) {
                    doPurchaseFail(GoogleBillingListenerTag.Purchase, billingResult);
                } else {
                    doProcessPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                NFDebug.LogW("nf_google_pay", "doPurchasesUpdated: Developer error " +
                        "Configuration not recognized. " +
                        "If you are just getting started, make sure you have configured the application correctly in the Google Play Console. " +
                        "The SKU product ID must match and the APK you are using must be signed with the release key.");
                // Like every other failing code, this reports through doPurchaseFail so the
                // listener always hears back once per flow.
                doPurchaseFail(GoogleBillingListenerTag.Purchase, billingResult);
                break;
            default:
                doPurchaseFail(GoogleBillingListenerTag.Purchase, billingResult);
        }
    }

    /**
     * For each purchase, builds and reports its result, then consumes or acknowledges it depending
     * on its product type.
     */
    private void doProcessPurchases(List<Purchase> purchases) {
        int listSize = purchases.size();
        NFPayList nfPayList = null;
        for (Purchase purchase : purchases) {

            NFPayData nfPayData = onPurchaseSuccess(purchase);

            //单个/批量支付回调
            if (mListener != null) {
                // A single purchase is reported at once through both callbacks, the second with a
                // null list.
                if (listSize == 1) {
                    mListener.onPaymentReturnData(nfPayData);
                    mListener.onPaymentReturnMoreData(nfPayData, nfPayList);
                } else {
                    // With several purchases the results are gathered into one list and reported
                    // together after the loop.
                    if (nfPayList == null) {
                        nfPayList = new NFPayList();
                    }
                    nfPayList.addData(nfPayData);
                }
            }

            // Read before the state check; onPurchaseSuccess sets mConsume only for PURCHASED
            // items whose mType is INAPP.
            boolean consume = nfPayData.mConsume;
            //只有已经购买的订单才需要消耗或者确认
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {


                // The type comes from the pay configuration; for a product with no matching entry
                // getSkuType returns null, and the purchase is neither consumed nor acknowledged.
                String skuType = getSkuType(PurchaseUtil.getSku(purchase));
                if (BillingClient.ProductType.INAPP.equals(skuType)) {
                    if (consume) {
                        // Consuming lets the item be bought again; acknowledging without consuming
                        // keeps it owned.
                        consumeAsync(purchase.getPurchaseToken());
                    } else if (mIsAutoAcknowledgePurchase && !purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase.getPurchaseToken());
                    }
                } else if (BillingClient.ProductType.SUBS.equals(skuType)) {
                    if (mIsAutoAcknowledgePurchase && !purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase.getPurchaseToken());
                    }
                }


            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                //等待状态
                NFDebug.LogD("nf_google_pay", "Pending orders:", PurchaseUtil.getSku(purchase));
            }
        }

        // The batched list is sent once, with a null single item, only when more than one purchase
        // was processed.
        if (mListener != null) {
            if (nfPayList != null) {
                mListener.onPaymentReturnMoreData(null, nfPayList);
            }
        }
    }

    /**
     * Builds the NFPayData reported for one purchase and, for a PURCHASED purchase with a valid
     * order, records revenue and the order.
     */
    NFPayData onPurchaseSuccess(Purchase purchase) {
        String sku = PurchaseUtil.getSku(purchase);

        NFPayData nfPayData = null;

        // The entry is looked up by both the current pay id and the product id, so one product id
        // can map to several pay ids.
        NFPayData purchaseItem = getPayDataListByProductId(getPayId(), sku);

        NFPayData originalPayData = purchaseItem;
        nfPayData = NFPayData.creato(originalPayData);
        if (originalPayData == null) {
            // With no matching entry, the result still carries the current pay id so the caller
            // can tell which purchase it was.
            nfPayData.mPayId = getPayId();
        }
        nfPayData.mPayPlatform = 0;
        nfPayData.mQuantity = purchase.getQuantity();

        nfPayData.mOrderId = purchase.getOrderId();
        nfPayData.mToken = purchase.getPurchaseToken();

        //此处判断支付成功关键字段
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            nfPayData.mStatus = CallBackStatus.CALL_SUCCESS.intValue();
            nfPayData.mPurchaseTime = purchase.getPurchaseTime();

            if (nfPayData.mOrderId != null) {
                // Order ids not beginning with the Google Play prefix mark the purchase as failed,
                // though it is still tracked and returned.
                if (!nfPayData.mOrderId.startsWith("GPA.")) {
                    nfPayData.mStatus = CallBackStatus.CALL_FAILED.intValue();
                    NFDebug.LogE("nf_google_pay", new Exception("Pay failed, OrderId is error, mOrderId=" + nfPayData.mOrderId));
                }
            }

            // Also fails a null or empty order id, one already in the local database, or one not
            // matching the full order id pattern.
            if (!checkOrderViable(nfPayData.mOrderId)) {
                nfPayData.mStatus = CallBackStatus.CALL_FAILED.intValue();
                NFDebug.LogE("nf_google_pay", new Exception("Pay failed, Check orderId is error , mOrderId=" + nfPayData.mOrderId));
            }

            // Tracking runs for both valid and failed orders, with the status already set.
            payTrack(nfPayData, purchase);

            if (nfPayData.mStatus == CallBackStatus.CALL_SUCCESS.intValue()) {
                // Revenue reporting and order storage happen only for successful orders and only
                // when the user is not marked for filtered tracking.
                if (!GameEntry.UserMgr().getFilterTrack()) {
                    // Stores the order id with its pay id and product id; both order checks in
                    // this class first ask the local database whether an order id exists.
                    GameEntry.Database().insertPayEntity(nfPayData.mOrderId, "" + nfPayData.mPayId, nfPayData.mProductId);
                    // singular事件
                    AnalyticsBase singular = (AnalyticsBase) GameEntry.Adapter().getBase("nf_singular");

                    // Prices are in micros: 4990000 micros becomes 4.99 in the currency code.
                    double price = ((double)nfPayData.mPriceAmountMicros / 1000000);
                    if (singular != null) {
                        singular.onRevenue(nfPayData.mPriceCurrencyCode, price, purchase);
                    }
                    // AppsFlyer事件
                    AnalyticsBase app = (AnalyticsBase) GameEntry.Adapter().getBase("nf_appsflyer");
                    if (app != null) {
                        app.onRevenue(nfPayData.mPriceCurrencyCode, price, nfPayData);
                    }
                    // rbi事件
                    GameEntry.RBI().purchase_success(sku);
                } else {
                    NFDebug.LogW("nf_google_pay", "filter_track revenue data to singular or Appsflyer");
                }
            }

            NFDebug.LogD("nf_google_pay", "Pay Success:", sku);

            boolean consume = false;
            // Only items configured with mType INAPP are consumed; every other item is kept and
            // acknowledged instead.
            if (nfPayData.mType == BillingType.INAPP) {
                consume = true;
            }
            nfPayData.mConsume = consume;
        } else {
            // Pending or unspecified purchases are reported as failed, with no revenue or order
            // recorded.
            NFDebug.LogD("nf_google_pay", "Pay Failed2");
            nfPayData.mStatus = CallBackStatus.CALL_FAILED.intValue();
        }

        return nfPayData;
    }

    /**
     * Logs and tracks any failure; only purchase failures also send a status callback to the
     * listener.
     */
    void doPurchaseFail(GoogleBillingListenerTag tag, BillingResult billingResult) {
        // Must run before the fields below are cleared, because the error tracking reads the
        // paying product and server order.
        doFailLog(tag, billingResult);
        if (tag == GoogleBillingListenerTag.Purchase) {
            //消息一去不回头，但是我这边支付状态回调事件还是要回调
            NFPayData fail = NFPayData.creato(getPayDataByPayId(mPayId));
            mPayingProductId = "";
            mServiceOrder = null;
            // ALREADY_OWNED gets its own status so the caller can treat the item as owned and not
            // as a plain failure; a null result counts as a failure.
            if (billingResult != null && (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)) {
                fail.mStatus = CallBackStatus.CALL_BILLING_ALREADY_OWNED.intValue();
            } else {
                fail.mStatus = CallBackStatus.CALL_FAILED.intValue();
            }
            if (mListener != null) {
                mListener.onPaymentReturnData(fail);
                mListener.onPaymentReturnMoreData(fail, null);
            }
        }
    }

    /**
     * Consumes a purchase by token; on success the saved pay id is set back to 0, so a later
     * restart does not reuse it.
     */
    protected void consumeAsync(final String purchaseToken) {
        // Without a client the call is dropped; the purchase stays unconsumed and is found again
        // by the next purchase query.
        if (mBillingClient == null) return;
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    NFDebug.LogD("nf_google_pay","Consumption of item successful : ",purchaseToken);
                    // Only the saved setting is cleared; the in-memory mPayId keeps its value.
                    setPayId(0);
                } else {
                    GooglePayMgr.this.doFailLog(GoogleBillingListenerTag.Consume, billingResult);
                }
            }
        });
    }

    /**
     * Acknowledges a purchase by token; on success the saved pay id is cleared just as after a
     * consume.
     */
    private void acknowledgePurchase(String purchaseToken) {
        if (mBillingClient == null) return;
        AcknowledgePurchaseParams params =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    setPayId(0);
                    NFDebug.LogD("nf_google_pay", "Confirmation of successful purchase of the item.");
                } else {
                    GooglePayMgr.this.doFailLog(GoogleBillingListenerTag.AcKnowledgePurchase, billingResult);
                }
            }
        });
    }

    /**
     * Maps a product id to the billing library's product type string using the configured mPayType
     * of the entry for the current pay id.
     */
    protected String getSkuType(String sku) {
        NFPayData data = getPayDataListByProductId(getPayId(), sku);
        // Returns null when no entry matches, which makes callers skip both consuming and
        // acknowledging.
        if (data != null && NFString.Eq(data.mProductId, sku)) {
            if (data.mPayType == BillingType.INAPP) {
                return BillingClient.ProductType.INAPP;
            } else {
                return BillingClient.ProductType.SUBS;
            }
        }
        return null;
    }

    /**
     * Starts a SUBS purchase query and returns the list cached by an earlier query, since the new
     * result arrives asynchronously.
     */
    public List<Purchase> getPurchasesSizeSubs() {
        // Returns null while a subscription query is already in flight, so repeated calls do not
        // stack queries.
        if (mIsQuerySubs)
            return null;

        mIsQuerySubs = true;
        List<Purchase> subs = mSubs;
        NFDebug.LogD("nf_google_pay", "No subscription cache found. Proceed to query subscription order information.  subs.size=", NFDebug.LogStr(subs == null ? 0 : subs.size()));
        queryPurchasesAsync(BillingClient.ProductType.SUBS);
        return mSubs;
    }
    ///////////////////////////////////////////////////////////////////////////
    /////// 查询购买记录
    /////// 查询当前设备近期购买过的商品，区分INAPP还是SUBS
    /// 以下方法适用于SUBS，INAPP
    ///////////////////////////////////////////////////////////////////////////

    private void queryPurchasesAsync(final String skuType) {
        // Queries purchases of one type already owned on the device and finishes each purchased
        // one as doProcessPurchases does.
        if (mBillingClient == null) return;
        if (!mBillingClient.isReady()) {
            // When not connected, only a connection is started; once setup succeeds,
            // onConnectionSuccess issues the INAPP and SUBS queries again.
            startConnection();
        } else {
            mBillingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(skuType)
                            .build(),
                    (billingResult, purchases) -> {
                        // check billingResult
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : purchases) {
                                // doRecheck reports the purchase and decides whether it is
                                // consumed; it runs for pending ones too but returns false for
                                // them.
                                boolean consume = doRecheck(skuType, purchase, billingResult);
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    //只有已经购买的订单才需要消耗或者确认
                                    if (NFString.Eq(BillingClient.ProductType.INAPP, skuType)) {
                                        if (consume) {
                                            consumeAsync(purchase.getPurchaseToken());
                                        } else if (mIsAutoAcknowledgePurchase && !purchase.isAcknowledged()) {
                                            acknowledgePurchase(purchase.getPurchaseToken());
                                        }
                                    } else if (NFString.Eq(BillingClient.ProductType.SUBS, skuType)) {
                                        if (mIsAutoAcknowledgePurchase && !purchase.isAcknowledged()) {
                                            acknowledgePurchase(purchase.getPurchaseToken());
                                        }
                                    }
                                } else {
                                    NFDebug.LogD("nf_google_pay", "Unpaid order:", PurchaseUtil.getSku(purchase));
                                }
                            }
                            if (NFString.Eq(BillingClient.ProductType.SUBS, skuType)) {
                                // The cache is replaced only by a successful SUBS query; a failed
                                // one leaves the earlier list in place.
                                mSubs = purchases;
                                NFDebug.LogD("nf_google_pay", "Cache subscription order information.");
                            }
                        }
                        // The in-flight flag is cleared whatever the result, so
                        // getPurchasesSizeSubs can query again.
                        if (NFString.Eq(BillingClient.ProductType.SUBS, skuType)) {
                            mIsQuerySubs = false;
                        }
                    });
        }
    }

    /**
     * Returns an empty string for an unknown pay id, which the purchase entry points treat as an
     * invalid request.
     */
    public String getProductIdByPayId(int payId) {
        NFPayData nfPayData = getPayDataByPayId(payId);
        if (nfPayData != null) {
            return nfPayData.mProductId;
        } else {
            return "";
        }
    }

    /**
     * Subscription status is refreshed by querying current SUBS purchases, which also caches them
     * in mSubs.
     */
    private void checkSubs() {
        queryPurchasesAsync(BillingClient.ProductType.SUBS);
    }

    ///////////////////////////////////////////////////////////////////////////
    /////// 查询商品信息
    ///////////////////////////////////////////////////////////////////////////
    private void queryInventory(String skuType) {
        // Requests store details for every configured product of one type and passes the result to
        // onQuerySuccess.
        if (getActivity() == null) {
            NFDebug.LogE("nf_google_pay", "mActivity is null");
            return;
        }
        // Posted to the main thread, so the client and configuration checks below run there and
        // not on the caller's thread.
        GameEntry.Handler().postMain(() -> {
            if (mBillingClient == null) {
                doFailLog(GoogleBillingListenerTag.Query, null);
                return;
            }
            int type;
            // Any type other than SUBS is treated as a one-time product.
            if (NFString.Eq(BillingClient.ProductType.SUBS, skuType)) {
                type = BillingType.SUBS;
            } else {
                type = BillingType.INAPP;
            }

            NFDebug.LogD("nf_google_pay", "Querying product type: ", skuType);

            if (mPayDataMapByProductId == null || mPayDataMapByProductId.isEmpty()) {
                NFDebug.LogD("nf_google_pay", "Product configuration information not found.");
                return;
            }
            ArrayList<QueryProductDetailsParams.Product> prodIdList = new ArrayList<>();
            for (Map.Entry<String, List<NFPayData>> e : mPayDataMapByProductId.entrySet()) {
                // The first entry of each product's list decides its type, so all pay ids sharing
                // a product id are assumed to share that type.
                NFPayData nf = e.getValue().get(0);
                if (nf.mPayType == type && nf.mProductId != null) {
                    prodIdList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(nf.mProductId).setProductType(skuType).build());
                    NFDebug.LogD("nf_google_pay", "Product ID being queried:", nf.mProductId);
                }
            }

            // Nothing is sent to the store when no configured product has this type.
            if (prodIdList.isEmpty()) {
                if (type == BillingType.INAPP) {
                    NFDebug.LogD("nf_google_pay", "Unable to find consumption product configuration information.");
                } else {
                    NFDebug.LogD("nf_google_pay", "Subscription product configuration information not found.");
                }
                return;
            }
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(prodIdList).build();
            // Copied into a final local so the async callback can read it.
            final int payType = type;

            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                    if (NFDebug.IsDebug()) {
                        NFDebug.LogD("nf_google_pay", "New query results:", billingResult.toString());
                    }
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                        GooglePayMgr.this.onQuerySuccess(skuType, productDetailsList, payType);
                    } else {
                        GooglePayMgr.this.doFailLog(GoogleBillingListenerTag.Query, billingResult);
                    }
                }
            });
        });
    }


    /**
     * Copies store prices into every configured entry for each returned product, caches the
     * details for purchase, and sends the list to the listener.
     */
    public void onQuerySuccess(String skuType, List<ProductDetails> skuDetails, int payType) {
        if (skuDetails.isEmpty()) {
            NFDebug.LogD("nf_google_pay", "onQuerySuccess list is null ");
        }
        NFPayList payData = new NFPayList();
        payData.mType = payType;
        if (NFDebug.IsDebug()) {
            NFDebug.LogD("nf_google_pay", "skuType:", skuType, "Number of products list.size:" + NFDebug.LogStr(skuDetails.size()));
        }
        NFDebug.LogToast("nf_google_pay", "onQuerySuccess onSuccess =", NFDebug.LogStr(skuDetails));
        for (int i = 0; i < skuDetails.size(); i++) {
            ProductDetails details = skuDetails.get(i);
            // All entries sharing the product id get the same prices, so one product with two pay
            // ids adds two items to the list.
            List<NFPayData> datas = getPayDataListByProductId(details.getProductId());
            for (int j = 0; j < datas.size(); j++) {
                NFPayData data = datas.get(j);
                if (data != null) {

                    // A mismatch is only logged; the entry still gets the details and is added.
                    if (!NFString.Eq(data.mProductId, details.getProductId())) {
                        NFDebug.LogE("nf_google_pay", new Exception("ProductId=" + data.mProductId + ",details.getSku()=" + details.getProductId()));
                    }

                    setProductDetailsByNFPayData(data, skuType, details);
                    payData.addData(data);

                    // This cache is what makes the product buyable; until a query succeeds,
                    // purchase fails at once.
                    mProductDetailsByProductId.put(details.getProductId(), details);
                    NFDebug.LogD("nf_google_pay", NFDebug.LogStr(data));
                }
            }
        }
        // The listener is called only when at least one configured entry was matched.
        if (payData.size() >= 1) {
            if (mListener != null) {
                mListener.onPaymentDataList(payData);
            }
        }
    }

    /**
     * Reports a purchase found by a purchase query and returns whether the caller should consume
     * it; false for anything not PURCHASED or not configured.
     */
    public boolean doRecheck(String productType, Purchase purchase, BillingResult billingResult) {
        NFDebug.LogD("nf_google_pay", "Checking order (", productType, "): Product ID:", PurchaseUtil.getSku(purchase), " (Order status:", getPurchaseStateTxt(purchase.getPurchaseState()), ")");
        boolean consume = false;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String productId = PurchaseUtil.getSku(purchase);

            int payId = getPayId();
            // With no current pay id, the pay id saved with this order in the local database is
            // used, so an order restored after a restart maps to the right entry.
            if (payId == 0) {
                DBPayEntity dbPayEntity = GameEntry.Database().getPayEntity(purchase.getOrderId());
                if (dbPayEntity != null) {
                    payId = Integer.parseInt(dbPayEntity.mPayId);
                }
            }

            NFPayData nfEntry = getPayDataListByProductId(payId, productId);
            if (nfEntry != null) {
                NFPayData payData = NFPayData.creato(nfEntry);
                payData.mPayPlatform = 0;
                payData.mStatus = CallBackStatus.CALL_SUCCESS.intValue();
                payData.mPurchaseTime = purchase.getPurchaseTime();
                if (payData.mType == BillingType.INAPP) {
                    consume = true;
                }
                payData.mOrderId = purchase.getOrderId();
                payData.mToken = purchase.getPurchaseToken();


                // Only a non-empty order id not yet in the database is stored and tracked, so a
                // purchase seen again by later queries is not tracked twice.
                if (checkSubsOrder(payData.mOrderId)) {
                    // 保存订单号，防止重复上报
                    GameEntry.Database().insertPayEntity(payData.mOrderId, "" + payData.mPayId, payData.mProductId);
                    payTrack(payData, purchase);
                }

                if (NFDebug.IsDebug()) {
                    NFDebug.LogD("nf_google_pay", "Checking order details:", purchase.toString(), "Is it a consumable item:", (consume ? "Yes" : "No"));
                } else {
                    NFDebug.LogD("nf_google_pay", "Purchased item:", productId, "Is it a consumable item:", consume ? "Yes" : "No");
                }
                // The listener is told even when the order was already recorded.
                if (mListener != null) {
                    mListener.onRecheckReturnData(payData);
                }
            } else {
                NFDebug.LogD("nf_google_pay", "Not found:", productId);
            }
        } else {
            NFDebug.LogD("nf_google_pay", "Not yet paid.");
        }
        return consume;
    }

    @Override
    public void purchaseInAppOreSubs(int payId) {
        this.mPayId = payId;
        String productId = getProductIdByPayId(mPayId);
        if (!NFString.IsNullOrEmpty(productId)) {
            // Saved to settings so getPayId can recover it if the app restarts before the purchase
            // is consumed or acknowledged.
            setPayId(mPayId);
            GameEntry.Handler().postMain(() -> {
                purchase(productId, null);
            });
        } else {
            NFDebug.LogE("nf_google_pay", productId + "productId is null, payId:" + mPayId);
        }
    }

    @Override
    public void purchaseInAppOreSubs(NFPayParam payParam) {
        // Same flow as the int overload, but also passes the server order to the billing flow.
        this.mPayId = payParam.mPayId;
        String productId = getProductIdByPayId(mPayId);
        if (!NFString.IsNullOrEmpty(productId)) {
            setPayId(mPayId);
            GameEntry.Handler().postMain(() -> {
                purchase(productId, payParam.mServiceOrder);
            });
        } else {
            NFDebug.LogE("nf_google_pay", productId + "productId is null, payId:" + mPayId);
        }
    }

    @Override
    public void purchaseInApp(int payId) {
        purchaseInAppOreSubs(payId);
    }

    @Override
    public void purchaseSubs(int payId) {
        purchaseInAppOreSubs(payId);
    }

    /**
     * Launches the billing flow for a product whose details were cached by onQuerySuccess; the
     * result comes back through doPurchasesUpdated.
     */
    private void purchase(String productId, String serviceOrder) {
        // Without a client, no callback is made at all, unlike the not-ready and missing-details
        // cases below.
        if (mBillingClient == null) {
            //支付模块未正确初始化。
            NFDebug.LogD("nf_google_pay", "Error occurred: Not initialized properly.");
            return;
        }
        if (mBillingClient.isReady()) {
            NFDebug.LogD("nf_google_pay", "You cannot play interstitial ads after switching to the background.");
            // Interstitials are turned off while the purchase UI is shown; doPurchasesUpdated
            // turns them back on.
            mBanSplash = true;
            GameEntry.ActivityMgr().setShowSplashStatus(false);
            mPayingProductId = productId;
            mServiceOrder = serviceOrder;
            ProductDetails skuDetails = mProductDetailsByProductId.get(productId);
            if (skuDetails != null) {
                //产品数据适用于流量参数列表。参数包括ProductDetails及其选定报价，以及用于消耗商品的令牌。
                ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                // Subscriptions need an offer token, and the first offer in the list is always
                // used.
                if (BillingClient.ProductType.SUBS.equals(skuDetails.getProductType()) && skuDetails.getSubscriptionOfferDetails() != null) {
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).setOfferToken(skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken()).build());
                } else {
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).build());
                }
                // The server order, or an empty string when none is given, is sent as both the
                // account id and the profile id.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId((serviceOrder != null ? serviceOrder : ""))
                        .setObfuscatedProfileId((serviceOrder == null ? "" : serviceOrder))
                        .build();
                //启动购买流程
                mBillingClient.launchBillingFlow(getActivity(), billingFlowParams);
            } else {
                // Unknown product details fail the purchase with no BillingResult, which the error
                // tracking reports as value -1000.
                doPurchaseFail(GoogleBillingListenerTag.Purchase, null);
            }
        } else {
            doPurchaseFail(GoogleBillingListenerTag.Purchase, null);
        }
    }

    @Override
    public void onDestroy() {
        // The billing connection is ended before the base class cleans up.
        endConnection();
        super.onDestroy();
    }

    @Override
    public void checkSubscribeState() {
        checkSubs();
    }

    /**
     * Fills price fields of one NFPayData from store details: base plan prices for subscriptions
     * with no offer id, offer prices otherwise, and the one-time offer for in-app items.
     */
    public void setProductDetailsByNFPayData(NFPayData data, String productType, ProductDetails details) {
        // SKU详情
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            if (details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
                for (int j = 0; j < details.getSubscriptionOfferDetails().size(); ++j) {
                    ProductDetails.SubscriptionOfferDetails offerDetails = details.getSubscriptionOfferDetails().get(j);
                    // Only the first pricing phase of each offer is read, such as an intro price
                    // when the offer has several phases.
                    ProductDetails.PricingPhase pricingPhase = offerDetails.getPricingPhases().getPricingPhaseList().get(0);
                    // An offer with no offer id is the base plan; when several offers of one kind
                    // exist, the last one in the list wins.
                    if (offerDetails.getOfferId() == null) {
                        data.mPrice = pricingPhase.getFormattedPrice();
                        data.mPriceAmountMicros = pricingPhase.getPriceAmountMicros();
                        data.mPriceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                    } else {
                        data.mOfferPrice = pricingPhase.getFormattedPrice();
                        data.mOfferPriceAmountMicros = pricingPhase.getPriceAmountMicros();
                        data.mOfferPriceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                    }
                }
            }
        } else if (BillingClient.ProductType.INAPP.equals(productType)) {
            // Without a one-time offer the price fields are left as they were.
            if (details.getOneTimePurchaseOfferDetails() != null) {
                data.mPrice = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                data.mPriceAmountMicros = details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                data.mPriceCurrencyCode = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            }
        }
    }

    public boolean queryPurchaseHistoryAsyncInApp() {
        return queryPurchaseHistoryAsync(BillingClient.ProductType.INAPP);
    }

    public boolean queryPurchaseHistoryAsyncSubs() {
        return queryPurchaseHistoryAsync(BillingClient.ProductType.SUBS);
    }

    /**
     * Sends a purchase query for one type and only logs failures; returns false when not
     * connected, true once the request is sent.
     */
    private boolean queryPurchaseHistoryAsync(@BillingClient.ProductType String skuType) {
        if (mBillingClient == null || !mBillingClient.isReady()) {
            return false;
        }
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(skuType).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                            GooglePayMgr.this.doFailLog(GoogleBillingListenerTag.History, billingResult);
                        }
                    }
                });
        return true;
    }

    protected void payTrack(NFPayData payData, Purchase purchase) {
        // Micros to units, for example 990000 becomes 0.99, before passing to the shared pay
        // tracker.
        double price = payData.mPriceAmountMicros / 1000000d;
        payTrackData(payData, price, "google_pay");
    }

    /**
     * Sends a purchase-fail event to the data tracker, if one is registered, with the product, the
     * server order when set and the response code.
     */
    protected void payErrorTrack(BillingResult billingResult) {
        TrackDataBase datatower = (TrackDataBase) GameEntry.Adapter().getBase("nf_datatower");
        if (datatower != null) {
            try {
                JSONObject json = new JSONObject();
                json.put(ParamValues.d_str_source, mPayingProductId);
                if (mServiceOrder != null) {
                    json.put(ParamValues.d_str_name, mServiceOrder);
                }
                if (billingResult != null) {
                    json.put("value", billingResult.getResponseCode());
                } else {
                    // -1000 marks a failure that had no BillingResult, such as a missing client or
                    // missing product details.
                    json.put("value", -1000);
                }
                datatower.track("iap_purchase_fail", json);
            } catch (Exception e) {
                NFDebug.LogE("nf_google_pay", e);
            }
        }
    }

    /**
     * Every failure path ends here, so each one is both logged and sent to the data tracker, even
     * for non-purchase tags.
     */
    public void doFailLog(GoogleBillingListenerTag tag, BillingResult billingResult) {

        if (billingResult != null) {
            int billingResponseCode = billingResult.getResponseCode();
            NFDebug.LogD("nf_google_pay", "Pay operation failed: tag=", tag.name(), ",responseCode=", NFDebug.LogStr(billingResponseCode), "msg:", billingResult.getDebugMessage());
        } else {
            // With no result the log shows response code 0, while the tracked event uses -1000.
            NFDebug.LogD("nf_google_pay", "Pay operation failed: tag=", tag.name(), ",responseCode=", NFDebug.LogStr(0), "msg:null");
        }
        payErrorTrack(billingResult);
    }

    /**
     * Accepts only a non-empty order id that is not yet in the local database and matches the full
     * Google Play order id pattern.
     */
    private boolean checkOrderViable(String orderId) {
        if (NFString.IsNullOrEmpty(orderId))
            return false;

        if (GameEntry.Database().orderExists(orderId)) {
            NFDebug.LogD("nf_google_pay", "check has order");
            return false;
        }

        // Matches GPA., three groups of four digits each followed by a hyphen, then five digits,
        // with an optional suffix of two dots and 0 or a number from 1 to 99; for example
        // GPA.1234-5678-9012-34567..3 passes.
        String regex = "^GPA\\.(\\d{4}-){3}\\d{5}(\\.\\.(0|[1-9]\\d?|3[0-6]))?$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(orderId);
        return matcher.matches();
    }

    /**
     * Like checkOrderViable but without the pattern check, so any non-empty order id not already
     * stored passes.
     */
    private boolean checkSubsOrder(String orderId) {
        if (NFString.IsNullOrEmpty(orderId))
            return false;

        if (GameEntry.Database().orderExists(orderId)) {
            NFDebug.LogD("nf_google_pay", "check has order");
            return false;
        }

        return true;
    }

    /**
     * Falls back to the pay id saved by setPayId when none is in memory, and keeps it in memory
     * afterward.
     */
    private int getPayId() {
        if (mPayId == 0) {
            mPayId = NFSetting.GetInt("NF_pay_id");
        }
        return mPayId;
    }

    /**
     * Writes only the saved setting; mPayId is left as is, and 0 marks that no purchase is
     * outstanding.
     */
    private void setPayId(int payId) {
        NFSetting.SetInt("NF_pay_id", payId);
    }

    /**
     * Readable purchase state names used only in debug logs.
     */
    private String getPurchaseStateTxt(int purchaseState) {
        if (Purchase.PurchaseState.PURCHASED == purchaseState) {
            return "PURCHASED";
        } else if (Purchase.PurchaseState.PENDING == purchaseState) {
            return "PENDING";
        } else if (Purchase.PurchaseState.UNSPECIFIED_STATE == purchaseState) {
            return "UNSPECIFIED_STATE";
        } else {
            return "Unknown status.";
        }
    }

    /**
     * Int codes used in the pay configuration (mPayType and mType), which this class maps to the
     * billing library's product type strings.
     */
    @IntDef({
            BillingType.INAPP,
            BillingType.SUBS})
    public @interface BillingType {
        int INAPP = 1;
        int SUBS = 2;
    }

    /**
     * Names the billing step that failed; doFailLog logs the constant's name, and the tag field
     * holds the same text.
     */
    public enum GoogleBillingListenerTag {
        Query("Query"),
        Purchase("Purchase"),
        Setup("Setup"),
        Consume("Consume"),
        AcKnowledgePurchase("AcKnowledgePurchase"),
        History("History");

        public String tag;

        GoogleBillingListenerTag(String tag) {
            this.tag = tag;
        }
    }
}
