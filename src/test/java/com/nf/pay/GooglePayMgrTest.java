/*
 * Tests GooglePayMgr's Play Billing flow against StubPlayStore, a fake store whose products are
 * defined before each test. Each test starts the sample game activity, which queries the catalog
 * and keeps the product lists and payment results it is sent. JniService.toPay opens a purchase
 * flow, which the test then completes or cancels on the stub. A completed purchase is followed
 * through the pay database, Singular revenue, Firebase events and the Recorder adapters, and
 * finally through consumption or acknowledgement. Idling the looper after each store action lets
 * the billing callbacks run.
 */
package com.nf.pay;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StubPlayStore;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nf.analytics.TrackDataBase;
import com.nf.common.core.R;
import com.nf.constant.CallBackStatus;
import com.nf.entry.GameEntry;
import com.nf.firebase.core.FirebaseManager;
import com.nf.jni.JniBase;
import com.nf.jni.JniService;
import com.nf.room.db.pay.DBPayEntity;
import com.nf.sample.SampleGameActivity;
import com.nf.singular.SingularMgr;
import com.nf.util.NFSetting;
import com.singular.sdk.StubSingularServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GooglePayMgrTest {

    @Before
    public void storeSellsTheConfiguredProducts() {
        // Prices are given in micros: 990_000 micros is 0.99 USD, the amount that later appears in
        // revenue reports.
        StubPlayStore.addInAppProduct("coins_100", "$0.99", 990_000, "USD");
        StubPlayStore.addInAppProduct("no_ads", "$2.99", 2_990_000, "USD");
        StubPlayStore.addSubscription("vip_weekly", "$1.99", 1_990_000, "USD");
    }

    @Test
    public void catalogIsPublishedAndReconnected() {
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // Two lists arrive: one with the in-app products (mType 1) and one with the subscription
        // (mType 2). Pay ids 1 to 3 follow the configured order.
        assertEquals(2, game.productLists.size());
        Map<String, String> prices = new HashMap<>();
        for (NFPayList list : game.productLists) {
            for (int i = 0; i < list.size(); i++) {
                NFPayData data = list.getData(i);
                // The key is "type:payId:productId" and the value "price micros currency", so one
                // map comparison checks every field.
                prices.put(list.mType + ":" + data.mPayId + ":" + data.mProductId, data.mPrice + " " + data.mPriceAmountMicros + " " + data.mPriceCurrencyCode);
            }
        }
        assertEquals(Map.of("1:1:coins_100", "$0.99 990000 USD", "1:2:no_ads", "$2.99 2990000 USD",
                "2:3:vip_weekly", "$1.99 1990000 USD"), prices);

        // After a disconnect the manager reconnects and queries again within two seconds,
        // publishing both lists a second time, which doubles the count to four.
        StubPlayStore.disconnect();
        ShadowLooper.idleMainLooper(2, SECONDS);
        assertEquals(4, game.productLists.size());
    }

    @Test
    public void boughtProductIsValidatedStoredTrackedAndConsumed() {
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        // Singular and Firebase are initialised here so that the revenue and analytics events are
        // recorded.
        SingularMgr.Init();
        FirebaseManager.Init();
        Recorder datatower = new Recorder();
        Recorder appsflyer = new Recorder();
        // The adapters are registered before idling, so they are in place when the purchase
        // completes.
        GameEntry.Adapter().addAdapters("nf_datatower", datatower);
        GameEntry.Adapter().addAdapters("nf_appsflyer", appsflyer);
        ShadowLooper.idleMainLooper();

        JniService.toPay(1, 0);
        // toPay(1, 0) opens one flow, for coins_100, the product mapped to pay id 1.
        assertEquals(List.of("coins_100"), StubPlayStore.getPendingFlowProducts());
        Purchase purchase = StubPlayStore.completePendingPurchase();
        ShadowLooper.idleMainLooper();

        NFPayData paid = game.payResults.get(0);
        assertEquals(CallBackStatus.CALL_SUCCESS.intValue(), paid.mStatus);
        assertEquals("1 coins_100 $0.99 " + purchase.getOrderId(),
                paid.mPayId + " " + paid.mProductId + " " + paid.mPrice + " " + paid.mOrderId);
        DBPayEntity row = GameEntry.Database().getPayEntity(purchase.getOrderId());
        assertEquals("1 coins_100", row.mPayId + " " + row.mProductId);
        StubSingularServer.SentEvent revenue = StubSingularServer.getEvents().get(0);
        assertEquals("USD 0.99", revenue.currency + " " + revenue.amount);
        // assertSame: the token string from the purchase is passed straight through to Singular.
        assertSame(purchase.getPurchaseToken(), ((Purchase) revenue.purchase).getPurchaseToken());
        assertTrue(FirebaseAnalytics.loggedEvents().stream().anyMatch(e -> e.getName().equals("purchase_success_times")));
        // The price is converted from micros; for example, 990000 becomes 0.99.
        assertEquals(List.of("purchase " + purchase.getOrderId() + " coins_100 0.99 USD"), datatower.calls);
        assertEquals(List.of("revenue USD 0.99"), appsflyer.calls);
        // Consumed, so it can be bought again.
        assertTrue(StubPlayStore.getOwnedPurchases().isEmpty());
        // The stored NF_pay_id reads 0 once the purchase has finished.
        assertEquals(0, NFSetting.GetInt("NF_pay_id"));
    }

    @Test
    public void failedOwnedAndDuplicatePurchases() {
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        Recorder datatower = new Recorder();
        GameEntry.Adapter().addAdapters("nf_datatower", datatower);
        ShadowLooper.idleMainLooper();

        JniService.toPay(1, 0);
        StubPlayStore.cancelPendingPurchase();
        ShadowLooper.idleMainLooper();
        // A cancelled flow reports CALL_FAILED and still carries the pay id that was asked for.
        assertEquals(CallBackStatus.CALL_FAILED.intValue(), game.payResults.get(0).mStatus);
        assertEquals(1, game.payResults.get(0).mPayId);
        // The cancel is reported through track as iap_purchase_fail, with the product id as
        // nf_source.
        assertEquals("iap_purchase_fail {\"nf_source\":\"coins_100\",\"value\":1}", datatower.calls.get(0));

        // "no_ads" is kept (acknowledged, not consumed): a second purchase finds it owned.
        JniService.toPay(2, 0);
        Purchase purchase = StubPlayStore.completePendingPurchase();
        ShadowLooper.idleMainLooper();
        // Buying no_ads again while the stub still owns it produces the already-owned answer.
        JniService.toPay(2, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(CallBackStatus.CALL_SUCCESS.intValue(), game.payResults.get(1).mStatus);
        assertTrue(StubPlayStore.getOwnedPurchases().get(0).isAcknowledged());
        // payResults in order: 0 is the cancel, 1 the first no_ads purchase, 2 the already-owned
        // answer.
        assertEquals(CallBackStatus.CALL_BILLING_ALREADY_OWNED.intValue(), game.payResults.get(2).mStatus);

        // Play hands the same order over again: it is not delivered or tracked a second time.
        GooglePayMgr.getInstance().doPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(purchase));
        // Calling doPurchasesUpdated directly with an already stored order yields CALL_FAILED and
        // a second iap_purchase_fail, not another purchase report.
        assertEquals(CallBackStatus.CALL_FAILED.intValue(), game.payResults.get(3).mStatus);
        // subList(1, …) skips the cancel's entry at index 0.
        assertEquals(List.of("purchase " + purchase.getOrderId() + " no_ads 2.99 USD",
                "iap_purchase_fail {\"nf_source\":\"no_ads\",\"value\":7}"), datatower.calls.subList(1, datatower.calls.size()));
    }

    @Test
    public void ownedSubscriptionIsRechecked() {
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        List<NFPayParam> toldGame = new ArrayList<>();
        JniBase delegate = new JniBase() {
            @Override
            public void toPay(NFPayParam payParam) {
                // This replacement delegate records the parsed NFPayParam the JSON form of toPay
                // produces.
                toldGame.add(payParam);
            }
        };
        delegate.setDelegate(delegate);
        Recorder datatower = new Recorder();
        GameEntry.Adapter().addAdapters("nf_datatower", datatower);
        ShadowLooper.idleMainLooper();

        // A malformed request is logged and buys nothing.
        JniService.toPay("{\"mPayId\":");
        // The malformed JSON never reaches the delegate.
        assertTrue(toldGame.isEmpty());
        JniService.toPay("{\"mPayId\":3,\"mServiceOrder\":\"order-7\"}");
        Purchase purchase = StubPlayStore.completePendingPurchase();
        ShadowLooper.idleMainLooper();
        assertEquals("order-7", toldGame.get(0).mServiceOrder);
        assertTrue(purchase.getOriginalJson().contains("\"obfuscatedAccountId\":\"order-7\""));
        assertEquals(3, game.payResults.get(0).mPayId);
        // The subscription is acknowledged, not consumed, so it stays owned for the later check.
        assertTrue(StubPlayStore.getOwnedPurchases().get(0).isAcknowledged());
        // Nothing is restored until the game asks.
        assertTrue(game.restored.isEmpty());

        // checkSubs looks up owned subscriptions and hands each back to the game as a restored
        // purchase.
        JniService.customMethod("checkSubs", "");
        ShadowLooper.idleMainLooper();
        NFPayData restored = game.restored.get(0);
        assertEquals("3 vip_weekly " + purchase.getOrderId(), restored.mPayId + " " + restored.mProductId + " " + restored.mOrderId);
        // Reported once, when it was bought.
        assertEquals(List.of("subscribe " + purchase.getOrderId() + " vip_weekly 1.99 USD"), datatower.calls);
    }

    @Test
    public void debugViewPayRowBuys() {
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Showing the debug view fills the list with the debug rows.
        GameEntry.ActivityMgr().showDebugView(true);
        ListView list = game.findViewById(R.id.debugListView);
        View row = null;
        // Rows are built straight from the adapter, one index at a time, until one is labelled
        // Pay1.
        for (int i = 0; row == null; i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (((TextView) view.findViewById(R.id.keyTextView)).getText().toString().equals("Pay1")) {
                row = view;
            }
        }

        // The first click on the Pay1 row buys pay id 1 through the store.
        row.findViewById(R.id.queryButton).performClick();
        StubPlayStore.completePendingPurchase();
        ShadowLooper.idleMainLooper();
        assertEquals(CallBackStatus.CALL_SUCCESS.intValue(), game.payResults.get(0).mStatus);
        // The next click asks for payment platform 1; without such a module it is the store again.
        row.findViewById(R.id.queryButton).performClick();
        // The second click again opens a store flow for coins_100.
        assertEquals(List.of("coins_100"), StubPlayStore.getPendingFlowProducts());
    }

    /** A tracking module (DataTower, AppsFlyer) as it joins the SDK. */
    static class Recorder extends TrackDataBase {
        /**
         * Every override appends one line to this list, so the order is kept across the kinds of
         * report.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onRevenue(String currency, double amount, Object payment) {
            calls.add("revenue " + currency + " " + amount);
        }

        @Override
        public void reportPurchaseSuccess(String orderId, String code, double price, String currency, Object properties) {
            calls.add("purchase " + orderId + " " + code + " " + price + " " + currency);
        }

        @Override
        public void reportSubscribeSuccess(String originalOrderId, String orderId, String code, double price, String currency, Object properties) {
            // The line records the original order id; the orderId parameter is not written.
            calls.add("subscribe " + originalOrderId + " " + code + " " + price + " " + currency);
        }

        @Override
        public void track(String eventName, JSONObject properties) {
            // Other events keep their JSONObject text, e.g. "iap_purchase_fail {…}".
            calls.add(eventName + " " + properties);
        }
    }
}
