/*
 * Wraps a singleton GoogleBillingService for the game: intGooglePay registers the in-app and
 * subscription SKU lists, turns on auto-acknowledge, attaches the listener and builds the service.
 * It must run before any other method, because every later call goes through googleBillingService
 * and mActivity. The static Jni* methods route purchase and subscription-check requests through
 * the singleton. The inner listener logs each billing callback, sends Firebase events and forwards
 * SKU details, purchase results, failures and subscription records to JaveToJsService as
 * '#'-terminated strings. Once setup succeeds, it checks subscriptions right away.
 */
package com.cb.service;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.nf.firebase.FirebaseManager;
import com.nf.pay.GoogleBillingService;
import com.nf.pay.OnGoogleBillingListener;
import com.nf.pay.PurchaseUtil;
import com.nf.util.NFDebug;
import com.alranix.service.JaveToJsService;

import java.util.List;
import java.util.Locale;

public class GooglePayService {

    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static GooglePayService instance = null;

    private Activity mActivity;

    /**
     * Null until intGooglePay runs; checkSubs, both purchase methods and onDestroy dereference it.
     */
    private GoogleBillingService googleBillingService;

    public static GooglePayService getInstance() {
        if (instance == null) {
            instance = new GooglePayService();
        }
        return instance;
    }

    private GooglePayService() {
    }

    public void intGooglePay(Activity activity) {
        this.mActivity = activity;
        GoogleBillingService.isDebug(false);
        //google内购商品sku
        //序号1起
        GoogleBillingService.setSkus(
                "1,cb_coins10000",
                "2,cb_coins575000",
                "3,cb_coins1300000",
                "4,cb_card8",
                "5,cb_background8"
        );
        //google订阅商品sku
        //序号1起
        GoogleBillingService.setSubsSkus(
                "1,cb_adsfree",
                "2,cb_cardsrecord"
        );
        //是否自动确认商品
        GoogleBillingService.setIsAutoAcknowledgePurchase(true);
        // The listener is added to the shared GoogleBillingService instance before build, and the
        // built service is what every later call uses.
        googleBillingService = GoogleBillingService.getInstance().addOnGoogleBillingListener(this.mActivity, new OnMyGoogleBillingListener()).build(mActivity);

    }


    /***
     * 校验订阅记录
     */
    public void checkSubs() {
        // The count has three cases: 0 means no active subscription, -1 means the query failed,
        // and only a positive count lists the records.
        int size = googleBillingService.getPurchasesSizeSubs(mActivity);
        if (size == 0) {
            NFDebug.LogI("有效订阅数:0(无有效订阅)");
        } else if (size == -1) {
            NFDebug.LogI("有效订阅数:-1(查询失败)");
        } else {
            NFDebug.LogI("有效订阅数:$size(具备有效订阅)");
            List<Purchase> subsList = googleBillingService.queryPurchasesSubs(mActivity);
            StringBuffer sb = new StringBuffer();
            for (Purchase purchase : subsList) {
                int purState = purchase.getPurchaseState();
                long purTime = purchase.getPurchaseTime();
                String sku = PurchaseUtil.getSku(purchase);
                // Each record is "state,time,sku#", with the purchase time in milliseconds, for
                // example "1,12345,cb_adsfree#"; records are joined with no other separator.
                sb.append(String.format("%d,%s,%s#", purState, Long.toString(purTime), sku));
            }
            NFDebug.LogI(sb.toString());
            // All records reach JS in one call, so the receiver must split on '#' and then on ','.
            JaveToJsService.getInstance().OnPaySubInfo(sb.toString());
        }
    }

    /***
     * 购买商品
     * */
    public void purchaseInApp(String id) {
        googleBillingService.purchaseInApp(this.mActivity, id);
    }

    /***
     * 购买订阅
     * */
    public void purchaseSubs(String id) {
        googleBillingService.purchaseSubs(this.mActivity, id);
    }


    /***
     * 销毁
     *
     * */
    public void onDestroy() {
        // Detaches this activity's use of the service first, then ends the shared connection;
        // after this the service must be set up again before any call.
        googleBillingService.onDestroy(this.mActivity);
        GoogleBillingService.endConnection();
    }

    private class OnMyGoogleBillingListener extends OnGoogleBillingListener {

        @Override
        public void onSetupSuccess(boolean isSelf) {
            NFDebug.LogI("内购服务初始化完成");
            Bundle bundle = new Bundle();
            FirebaseManager.getInstance().onEvent("gp_set_success", bundle);
            // The subscription check runs only after setup reports success, so it is never issued
            // before the service is ready.
            checkSubs();
        }

        @Override
        public void onQuerySuccess(String skuType, List<SkuDetails> skuDetailsList, boolean isSelf) {
            // Queries started by another listener are ignored, so nothing is logged, tracked or
            // sent for them.
            if (!isSelf)
                return;
            StringBuffer sb = new StringBuffer();
            NFDebug.LogI("查询商品信息成功($skuType):\n");
            Bundle bundle = new Bundle();
            FirebaseManager.getInstance().onEvent("gp_sku_success", bundle);

            // Each SKU gives eight fields in this order, each ending in a comma (sku, type, title,
            // price, price in micros, currency, subscription period, trial period), and the record
            // ends with '#'.
            for (int i = 0; i < skuDetailsList.size(); i++) {
                SkuDetails details = skuDetailsList.get(i);
                sb.append(details.getSku() + ",");
                sb.append(details.getType() + ",");
                sb.append(details.getTitle() + ",");
                sb.append(details.getPrice() + ",");
                sb.append(details.getPriceAmountMicros() + ",");
                sb.append(details.getPriceCurrencyCode() + ",");
                sb.append(details.getSubscriptionPeriod() + ",");
                sb.append(details.getFreeTrialPeriod() + ",");
                sb.append("#");
            }

            // In-app and subscription details go to separate JS calls; an empty list sends
            // nothing.
            if (skuType == BillingClient.SkuType.INAPP) {
                if (skuDetailsList.size() > 0)
                    JaveToJsService.getInstance().SendSkuDetails(sb.toString());
            } else if (skuType == BillingClient.SkuType.SUBS) {
                if (skuDetailsList.size() > 0)
                    JaveToJsService.getInstance().SendSkuSubsDetails(sb.toString());
            }
            NFDebug.LogI(sb.toString());
        }

        @Override
        public boolean onRecheck(String skuType, Purchase purchase, boolean isSelf) {
            NFDebug.LogI("检测到未处理的订单(" + skuType + "):" + PurchaseUtil.getSku(purchase) + "(+" + getPurchaseStateTxt(purchase.getPurchaseState()) + ")");
            return PurchaseUtil.getSku(purchase) != "noads";
        }

        @Override
        public boolean onPurchaseSuccess(Purchase purchase, boolean isSelf) {
            StringBuffer sb = new StringBuffer();
            // Only a purchase in the PURCHASED state is reported to JS; any other state, such as
            // pending, only logs and sends the gp_waitpay event.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                //已支付
                String sku = PurchaseUtil.getSku(purchase);
                String skuType = googleBillingService.getSkuType(sku);
                if (skuType == BillingClient.SkuType.INAPP) {
                    NFDebug.LogI("pay success:" + sku);
                } else if (skuType == BillingClient.SkuType.SUBS) {
                    NFDebug.LogI("sub success:" + sku);
                }
                sb.append("购买成功:");
                Bundle bundle = new Bundle();
                FirebaseManager.getInstance().onEvent("gp_buy_success", bundle);

                // JS gets the SKU, the purchase time in milliseconds as a string, the numeric
                // state and a fixed message.
                JaveToJsService.getInstance().OnPayResult(sku, Long.toString(purchase.getPurchaseTime()), purchase.getPurchaseState(), "pay success");
            } else {//未支付
                sb.append("暂未支付:");
                Bundle bundle = new Bundle();
                FirebaseManager.getInstance().onEvent("gp_waitpay", bundle);
            }

            NFDebug.LogI(sb.append(String.format(Locale.getDefault(), "%s \n", PurchaseUtil.getSku(purchase))).toString());
            // Always returns true, whatever the state.
            return true;
        }

        @Override
        public void onConsumeSuccess(String purchaseToken, boolean isSelf) {
            NFDebug.LogI("消耗商品成功:$purchaseToken");
            Bundle bundle = new Bundle();
            FirebaseManager.getInstance().onEvent("gp_consume", bundle);
        }

        @Override
        public void onAcknowledgePurchaseSuccess(boolean isSelf) {
            NFDebug.LogI("确认购买商品成功");
        }

        @Override
        public void onFail(GoogleBillingService.GoogleBillingListenerTag tag, int responseCode, boolean isSelf) {
            NFDebug.LogI("GPay 操作失败:tag=" + tag.name() + ",responseCode=" + responseCode);
            Bundle bundle = new Bundle();
            FirebaseManager.getInstance().onEvent("gp_buy_fail", bundle);
            // Every failure tag, not only a purchase, sends gp_buy_fail and notifies JS through
            // OnPayFail.
            JaveToJsService.getInstance().OnPayFail();
        }

        @Override
        public void onError(GoogleBillingService.GoogleBillingListenerTag tag, boolean isSelf) {
            NFDebug.LogI("发生错误:tag=" + tag.name());
        }

        /**
         * Maps 1, 2 and 0 to the Play Billing purchase-state names PURCHASED, PENDING and
         * UNSPECIFIED_STATE; any other number gets a generic unknown label.
         */
        private String getPurchaseStateTxt(int state) {
            if (1 == state) {
                return "PURCHASED";
            } else if (2 == state) {
                return "PENDING";
            } else if (0 == state) {
                return "UNSPECIFIED_STATE";
            } else {
                return "未知状态";
            }
        }
    }

    /**
     * These static entry points use the singleton, so intGooglePay must already have run on it.
     */
    public static void JniPay(String id) {
        getInstance().purchaseInApp(id);
    }

    public static void JniPaySub(String id) {
        getInstance().purchaseSubs(id);
    }

    /**
     * The type argument is not used; every call runs the same subscription check.
     */
    public static void JniCheckSubs(int type) {
        getInstance().checkSubs();
    }

}
