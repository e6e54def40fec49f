package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Play Billing stand-in's test control surface: the store that every stand-in BillingClient of this
 * process talks to. It holds the catalog (what a test or the example registers from the products its config
 * lists), the purchases this user owns, and the one billing flow that is waiting for the user. Nothing is ever
 * paid unless a test calls completePendingPurchase (or completePendingPurchaseAsPending and then
 * settlePendingPurchase). A fresh process starts with an empty catalog and no purchases; reset() returns to that.
 */
public final class StubPlayStore {

    static final Object LOCK = new Object();

    private static final SecureRandom RANDOM = new SecureRandom();

    // All guarded by LOCK.
    private static final Map<String, CatalogProduct> catalog = new LinkedHashMap<>();
    private static final List<OwnedPurchase> purchases = new ArrayList<>();
    private static final Set<String> issuedOrderIds = new HashSet<>();
    static final List<BillingClient> clients = new ArrayList<>();
    static int setupResponse = BillingClient.BillingResponseCode.OK;
    static Integer productDetailsResponse;
    static Integer queryPurchasesResponse;
    static Integer consumeResponse;
    static Integer acknowledgeResponse;
    private static PendingFlow pendingFlow;

    private StubPlayStore() {
    }

    /** Empties the catalog, forgets every purchase and pending flow, drops every connection silently. */
    public static void reset() {
        synchronized (LOCK) {
            catalog.clear();
            purchases.clear();
            issuedOrderIds.clear();
            for (BillingClient client : clients) {
                client.state = BillingClient.DISCONNECTED;
                client.stateListener = null;
            }
            clients.clear();
            setupResponse = BillingClient.BillingResponseCode.OK;
            productDetailsResponse = null;
            queryPurchasesResponse = null;
            consumeResponse = null;
            acknowledgeResponse = null;
            pendingFlow = null;
        }
    }

    // ------------------------------------------------------------------ catalog

    /** Puts a one-time product in the catalog (replacing one with the same id). */
    public static void addInAppProduct(String productId, String formattedPrice, long priceAmountMicros,
                                       String currencyCode) {
        synchronized (LOCK) {
            catalog.put(productId, new CatalogProduct(productId, BillingClient.ProductType.INAPP,
                    new Price(formattedPrice, priceAmountMicros, currencyCode)));
        }
    }

    /**
     * Puts a subscription in the catalog (replacing one with the same id) with its base plan: one offer whose
     * offer id is null, with a fresh offer token and one pricing phase at the given price.
     */
    public static void addSubscription(String productId, String formattedPrice, long priceAmountMicros,
                                       String currencyCode) {
        synchronized (LOCK) {
            CatalogProduct product = new CatalogProduct(productId, BillingClient.ProductType.SUBS,
                    new Price(formattedPrice, priceAmountMicros, currencyCode));
            product.offers.add(new CatalogOffer(null, newToken(), null));
            catalog.put(productId, product);
        }
    }

    /**
     * Adds a special offer to a registered subscription, listed after the base plan: its pricing phases are the
     * offer price and then the base-plan price.
     */
    public static void addSubscriptionOffer(String productId, String offerId, String formattedPrice,
                                            long priceAmountMicros, String currencyCode) {
        synchronized (LOCK) {
            CatalogProduct product = catalog.get(productId);
            if (product == null || !BillingClient.ProductType.SUBS.equals(product.type)) {
                throw new IllegalArgumentException("No subscription " + productId + " in the stand-in store");
            }
            product.offers.add(new CatalogOffer(offerId, newToken(),
                    new Price(formattedPrice, priceAmountMicros, currencyCode)));
        }
    }

    /** Takes a product off the catalog; purchases already made stay owned. */
    public static void removeProduct(String productId) {
        synchronized (LOCK) {
            catalog.remove(productId);
        }
    }

    // ------------------------------------------------------------------ connection

    /** The response code that later connection set-ups answer (OK by default; e.g. BILLING_UNAVAILABLE). */
    public static void setSetupResponse(int responseCode) {
        synchronized (LOCK) {
            setupResponse = responseCode;
        }
    }

    /** Drops every connected client: each is told onBillingServiceDisconnected (posted on the main thread). */
    public static void disconnect() {
        List<BillingClientStateListener> told = new ArrayList<>();
        synchronized (LOCK) {
            for (BillingClient client : clients) {
                client.state = BillingClient.DISCONNECTED;
                if (client.stateListener != null) {
                    told.add(client.stateListener);
                }
            }
            clients.clear();
        }
        for (BillingClientStateListener listener : told) {
            post(listener::onBillingServiceDisconnected);
        }
    }

    /** Makes later product-detail queries answer this code with no products; null restores normal answers. */
    public static void setProductDetailsResponse(Integer responseCode) {
        synchronized (LOCK) {
            productDetailsResponse = responseCode;
        }
    }

    /** Makes later purchase queries answer this code with an empty list; null restores normal answers. */
    public static void setQueryPurchasesResponse(Integer responseCode) {
        synchronized (LOCK) {
            queryPurchasesResponse = responseCode;
        }
    }

    /** Makes later consume calls answer this code and consume nothing; null restores normal answers. */
    public static void setConsumeResponse(Integer responseCode) {
        synchronized (LOCK) {
            consumeResponse = responseCode;
        }
    }

    /** Makes later acknowledge calls answer this code and change nothing; null restores normal answers. */
    public static void setAcknowledgeResponse(Integer responseCode) {
        synchronized (LOCK) {
            acknowledgeResponse = responseCode;
        }
    }

    // ------------------------------------------------------------------ the user's decision on a flow

    /** True while a launched billing flow waits for the test to decide it. */
    public static boolean hasPendingFlow() {
        synchronized (LOCK) {
            return pendingFlow != null;
        }
    }

    /** The products of the waiting billing flow (empty when none waits). */
    public static List<String> getPendingFlowProducts() {
        synchronized (LOCK) {
            return pendingFlow == null ? Collections.emptyList() : new ArrayList<>(pendingFlow.products);
        }
    }

    /**
     * The user pays for the waiting flow: the purchase (PURCHASED, not acknowledged, quantity 1, a new order id
     * of the form GPA.dddd-dddd-dddd-ddddd and a new token, the flow's obfuscated ids) becomes owned and is
     * answered through onPurchasesUpdated(OK, [purchase]) unless the launching client has been closed.
     */
    public static Purchase completePendingPurchase() {
        return finishFlow(Purchase.PurchaseState.PURCHASED);
    }

    /**
     * The user picks a slow payment method for the waiting flow: the purchase is answered with state PENDING and
     * no order id, and is listed by queryPurchasesAsync, but cannot be consumed or acknowledged until
     * settlePendingPurchase.
     */
    public static Purchase completePendingPurchaseAsPending() {
        return finishFlow(Purchase.PurchaseState.PENDING);
    }

    /**
     * The slow payment of a PENDING purchase arrives: it becomes PURCHASED with a new order id, and every
     * connected client is told onPurchasesUpdated(OK, [purchase]).
     */
    public static Purchase settlePendingPurchase(String purchaseToken) {
        Purchase purchase;
        List<PurchasesUpdatedListener> told = new ArrayList<>();
        synchronized (LOCK) {
            OwnedPurchase owned = findOwned(purchaseToken);
            if (owned == null || owned.state != Purchase.PurchaseState.PENDING) {
                throw new IllegalStateException("No pending purchase with token " + purchaseToken);
            }
            owned.state = Purchase.PurchaseState.PURCHASED;
            owned.orderId = newOrderId();
            purchase = owned.snapshot();
            for (BillingClient client : clients) {
                told.add(client.getPurchasesUpdatedListener());
            }
        }
        BillingResult ok = BillingResult.of(BillingClient.BillingResponseCode.OK, "");
        for (PurchasesUpdatedListener listener : told) {
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            post(() -> listener.onPurchasesUpdated(ok, list));
        }
        return purchase;
    }

    /** The user backs out of the waiting flow: onPurchasesUpdated(USER_CANCELED, null). */
    public static void cancelPendingPurchase() {
        failPendingPurchase(BillingClient.BillingResponseCode.USER_CANCELED);
    }

    /** The waiting flow fails with this response code: onPurchasesUpdated(code, null); nothing is bought. */
    public static void failPendingPurchase(int responseCode) {
        PendingFlow flow;
        boolean deliver;
        synchronized (LOCK) {
            flow = takeFlow();
            deliver = flow.client.state != BillingClient.CLOSED;
        }
        if (deliver) {
            PurchasesUpdatedListener listener = flow.client.getPurchasesUpdatedListener();
            BillingResult result = BillingResult.of(responseCode, responseCode
                    == BillingClient.BillingResponseCode.USER_CANCELED ? "User canceled." : "Purchase failed.");
            post(() -> listener.onPurchasesUpdated(result, null));
        }
    }

    // ------------------------------------------------------------------ what the user owns

    /** Every owned purchase not consumed yet (both types, pending ones too), oldest first. */
    public static List<Purchase> getOwnedPurchases() {
        synchronized (LOCK) {
            List<Purchase> list = new ArrayList<>();
            for (OwnedPurchase owned : purchases) {
                list.add(owned.snapshot());
            }
            return list;
        }
    }

    /** Ends the ownership of a purchase as a refund or an expired subscription does; false if it was not owned. */
    public static boolean revokePurchase(String purchaseToken) {
        synchronized (LOCK) {
            OwnedPurchase owned = findOwned(purchaseToken);
            return owned != null && purchases.remove(owned);
        }
    }

    // ------------------------------------------------------------------ used by BillingClient (under LOCK)

    static ProductDetails findProduct(String productId, String productType) {
        CatalogProduct product = catalog.get(productId);
        if (product == null || !product.type.equals(productType)) {
            return null;
        }
        return product.toDetails();
    }

    static List<Purchase> ownedPurchases(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (OwnedPurchase owned : purchases) {
            if (owned.type.equals(productType)) {
                list.add(owned.snapshot());
            }
        }
        return list;
    }

    static BillingResult consume(String token) {
        OwnedPurchase owned = findOwned(token);
        if (owned == null) {
            return BillingResult.of(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }
        if (owned.state != Purchase.PurchaseState.PURCHASED) {
            return BillingResult.of(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "The purchase is still pending.");
        }
        if (!BillingClient.ProductType.INAPP.equals(owned.type)) {
            return BillingResult.of(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                    "Only one-time products can be consumed.");
        }
        purchases.remove(owned);
        return BillingResult.of(BillingClient.BillingResponseCode.OK, "");
    }

    static BillingResult acknowledge(String token) {
        OwnedPurchase owned = findOwned(token);
        if (owned == null) {
            return BillingResult.of(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }
        if (owned.state != Purchase.PurchaseState.PURCHASED) {
            return BillingResult.of(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "The purchase is still pending.");
        }
        owned.acknowledged = true;
        return BillingResult.of(BillingClient.BillingResponseCode.OK, "");
    }

    static BillingResult launchFlow(BillingClient client, BillingFlowParams params) {
        List<BillingFlowParams.ProductDetailsParams> list = params.getProductDetailsParamsList();
        if (list.isEmpty()) {
            return BillingResult.of(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                    "Details of the products must be provided.");
        }
        String type = null;
        List<String> products = new ArrayList<>();
        boolean unavailable = false;
        for (BillingFlowParams.ProductDetailsParams item : list) {
            ProductDetails details = item.getProductDetails();
            if (type == null) {
                type = details.getProductType();
            } else if (!type.equals(details.getProductType())) {
                return BillingResult.of(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                        "All products must be of the same product type.");
            }
            CatalogProduct product = catalog.get(details.getProductId());
            if (product == null || !product.type.equals(type)) {
                unavailable = true;
            } else if (BillingClient.ProductType.SUBS.equals(type) && !product.hasOfferToken(item.getOfferToken())) {
                return BillingResult.of(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                        "A valid offer token is required to purchase a subscription.");
            }
            products.add(details.getProductId());
        }
        PurchasesUpdatedListener listener = client.getPurchasesUpdatedListener();
        if (unavailable) {
            post(() -> listener.onPurchasesUpdated(BillingResult.of(
                    BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "The item is not available for purchase."), null));
            return BillingResult.of(BillingClient.BillingResponseCode.OK, "");
        }
        for (OwnedPurchase owned : purchases) {
            for (String productId : products) {
                if (owned.products.contains(productId)) {
                    post(() -> listener.onPurchasesUpdated(BillingResult.of(
                            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null));
                    return BillingResult.of(BillingClient.BillingResponseCode.OK, "");
                }
            }
        }
        // A newer flow replaces one still waiting, whose launcher is never answered.
        pendingFlow = new PendingFlow(client, type, products, params.getObfuscatedAccountId(),
                params.getObfuscatedProfileId());
        return BillingResult.of(BillingClient.BillingResponseCode.OK, "");
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ------------------------------------------------------------------ internals

    private static Purchase finishFlow(int state) {
        PendingFlow flow;
        Purchase purchase;
        boolean deliver;
        synchronized (LOCK) {
            flow = takeFlow();
            deliver = flow.client.state != BillingClient.CLOSED;
            OwnedPurchase owned = new OwnedPurchase();
            owned.type = flow.type;
            owned.packageName = flow.client.getPackageName();
            owned.products = new ArrayList<>(flow.products);
            owned.purchaseTime = System.currentTimeMillis();
            owned.token = newToken();
            owned.state = state;
            owned.orderId = state == Purchase.PurchaseState.PURCHASED ? newOrderId() : null;
            owned.autoRenewing = BillingClient.ProductType.SUBS.equals(flow.type);
            owned.obfuscatedAccountId = flow.obfuscatedAccountId;
            owned.obfuscatedProfileId = flow.obfuscatedProfileId;
            purchases.add(owned);
            purchase = owned.snapshot();
        }
        if (deliver) {
            PurchasesUpdatedListener listener = flow.client.getPurchasesUpdatedListener();
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            post(() -> listener.onPurchasesUpdated(BillingResult.of(BillingClient.BillingResponseCode.OK, ""), list));
        }
        return purchase;
    }

    private static PendingFlow takeFlow() {
        if (pendingFlow == null) {
            throw new IllegalStateException("No billing flow is waiting in the stand-in store");
        }
        PendingFlow flow = pendingFlow;
        pendingFlow = null;
        return flow;
    }

    private static OwnedPurchase findOwned(String token) {
        for (OwnedPurchase owned : purchases) {
            if (owned.token.equals(token)) {
                return owned;
            }
        }
        return null;
    }

    private static String newOrderId() {
        String orderId;
        do {
            orderId = "GPA." + digits(4) + "-" + digits(4) + "-" + digits(4) + "-" + digits(5);
        } while (!issuedOrderIds.add(orderId));
        return orderId;
    }

    private static String digits(int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    private static String newToken() {
        byte[] bytes = new byte[48];
        RANDOM.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static final class Price {
        final String formatted;
        final long micros;
        final String currency;

        Price(String formatted, long micros, String currency) {
            this.formatted = formatted;
            this.micros = micros;
            this.currency = currency;
        }

        ProductDetails.PricingPhase toPhase() {
            return new ProductDetails.PricingPhase(formatted, micros, currency);
        }
    }

    private static final class CatalogOffer {
        final String offerId;
        final String offerToken;
        final Price offerPrice;

        CatalogOffer(String offerId, String offerToken, Price offerPrice) {
            this.offerId = offerId;
            this.offerToken = offerToken;
            this.offerPrice = offerPrice;
        }
    }

    private static final class CatalogProduct {
        final String productId;
        final String type;
        final Price price;
        final List<CatalogOffer> offers = new ArrayList<>();

        CatalogProduct(String productId, String type, Price price) {
            this.productId = productId;
            this.type = type;
            this.price = price;
        }

        boolean hasOfferToken(String token) {
            for (CatalogOffer offer : offers) {
                if (offer.offerToken.equals(token)) {
                    return true;
                }
            }
            return false;
        }

        ProductDetails toDetails() {
            if (BillingClient.ProductType.INAPP.equals(type)) {
                return new ProductDetails(productId, type, new ProductDetails.OneTimePurchaseOfferDetails(
                        price.formatted, price.micros, price.currency), null);
            }
            List<ProductDetails.SubscriptionOfferDetails> list = new ArrayList<>();
            for (CatalogOffer offer : offers) {
                List<ProductDetails.PricingPhase> phases = new ArrayList<>();
                if (offer.offerPrice != null) {
                    phases.add(offer.offerPrice.toPhase());
                }
                phases.add(price.toPhase());
                list.add(new ProductDetails.SubscriptionOfferDetails(offer.offerId, offer.offerToken,
                        new ProductDetails.PricingPhases(phases)));
            }
            return new ProductDetails(productId, type, null, list);
        }
    }

    private static final class OwnedPurchase {
        String type;
        String packageName;
        List<String> products;
        long purchaseTime;
        String token;
        int state;
        String orderId;
        boolean acknowledged;
        boolean autoRenewing;
        String obfuscatedAccountId;
        String obfuscatedProfileId;

        Purchase snapshot() {
            return new Purchase(orderId, packageName, products, purchaseTime, token, 1, state, acknowledged,
                    autoRenewing, obfuscatedAccountId, obfuscatedProfileId);
        }
    }

    private static final class PendingFlow {
        final BillingClient client;
        final String type;
        final List<String> products;
        final String obfuscatedAccountId;
        final String obfuscatedProfileId;

        PendingFlow(BillingClient client, String type, List<String> products, String obfuscatedAccountId,
                    String obfuscatedProfileId) {
            this.client = client;
            this.type = type;
            this.products = products;
            this.obfuscatedAccountId = obfuscatedAccountId;
            this.obfuscatedProfileId = obfuscatedProfileId;
        }
    }
}
