/*
 * Unlike the real store, nothing here changes by itself: subscriptions never renew or lapse,
 * nothing is refunded, and nothing turns from pending to paid. Owned purchases change only through
 * a test's calls, a consume of a one-time product, or reset(), which is the only way to drop an
 * owned subscription.
 */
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
 * process talks to. It holds the catalog (what a test registers from the products its config lists), the
 * purchases this user owns, and the one billing flow that is waiting for the user. Nothing is ever paid unless
 * a test calls completePendingPurchase. A fresh process starts with an empty catalog and no purchases; reset()
 * returns to that.
 */
public final class StubPlayStore {

    static final Object LOCK = new Object();

    private static final SecureRandom RANDOM = new SecureRandom();

    // All guarded by LOCK.
    private static final Map<String, CatalogProduct> catalog = new LinkedHashMap<>();
    private static final List<OwnedPurchase> purchases = new ArrayList<>();
    private static final Set<String> issuedOrderIds = new HashSet<>();
    static final List<BillingClient> clients = new ArrayList<>();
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
            product.offerToken = newToken();
            catalog.put(productId, product);
        }
    }

    // ------------------------------------------------------------------ connection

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

    // ------------------------------------------------------------------ the user's decision on a flow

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
            owned.orderId = newOrderId();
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

    /** The user backs out of the waiting flow: onPurchasesUpdated(USER_CANCELED, null); nothing is bought. */
    public static void cancelPendingPurchase() {
        PendingFlow flow;
        boolean deliver;
        synchronized (LOCK) {
            flow = takeFlow();
            deliver = flow.client.state != BillingClient.CLOSED;
        }
        if (deliver) {
            PurchasesUpdatedListener listener = flow.client.getPurchasesUpdatedListener();
            BillingResult result = BillingResult.of(BillingClient.BillingResponseCode.USER_CANCELED, "User canceled.");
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

    private static final class CatalogProduct {
        final String productId;
        final String type;
        final Price price;
        /** The base plan's offer token; null for a one-time product. */
        String offerToken;

        CatalogProduct(String productId, String type, Price price) {
            this.productId = productId;
            this.type = type;
            this.price = price;
        }

        boolean hasOfferToken(String token) {
            return offerToken != null && offerToken.equals(token);
        }

        ProductDetails toDetails() {
            if (BillingClient.ProductType.INAPP.equals(type)) {
                return new ProductDetails(productId, type, new ProductDetails.OneTimePurchaseOfferDetails(
                        price.formatted, price.micros, price.currency), null);
            }
            List<ProductDetails.PricingPhase> phases = new ArrayList<>();
            phases.add(price.toPhase());
            List<ProductDetails.SubscriptionOfferDetails> list = new ArrayList<>();
            list.add(new ProductDetails.SubscriptionOfferDetails(null, offerToken,
                    new ProductDetails.PricingPhases(phases)));
            return new ProductDetails(productId, type, null, list);
        }
    }

    private static final class OwnedPurchase {
        String type;
        String packageName;
        List<String> products;
        long purchaseTime;
        String token;
        String orderId;
        boolean acknowledged;
        boolean autoRenewing;
        String obfuscatedAccountId;
        String obfuscatedProfileId;

        Purchase snapshot() {
            // Every snapshot is PURCHASED with quantity 1, so this store never reports a pending
            // purchase or a multi-quantity one, both of which real Play Billing can report.
            return new Purchase(orderId, packageName, products, purchaseTime, token, 1,
                    Purchase.PurchaseState.PURCHASED, acknowledged, autoRenewing, obfuscatedAccountId,
                    obfuscatedProfileId);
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
