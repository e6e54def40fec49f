package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Billing 8's BillingClient (Play Billing is a billing service that cannot be reached here):
 * the app's connection to the store that StubPlayStore keeps in this process. Every answer is posted on the
 * main thread, as Play Billing calls its listeners there. Nothing is bought unless a test completes a launched
 * billing flow through StubPlayStore.
 */
public class BillingClient {

    /** Stand-in for Play Billing's BillingResponseCode constants (real values). */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        /**
         * Only some of Play Billing's response codes exist here. SERVICE_UNAVAILABLE (2),
         * BILLING_UNAVAILABLE (3), ERROR (6) and NETWORK_ERROR (12) are missing, so this stub
         * never answers with them.
         */
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Stand-in for Play Billing's ProductType constants (real values). */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * These match the values of Play Billing's ConnectionState, but they are package-private here
     * and there is no getConnectionState() to read them, as Play Billing offers.
     */
    static final int DISCONNECTED = 0;
    static final int CONNECTING = 1;
    static final int CONNECTED = 2;
    static final int CLOSED = 3;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    // Guarded by StubPlayStore.LOCK.
    int state = DISCONNECTED;
    BillingClientStateListener stateListener;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    String getPackageName() {
        return context.getPackageName();
    }

    PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    public boolean isReady() {
        synchronized (StubPlayStore.LOCK) {
            return state == CONNECTED;
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        synchronized (StubPlayStore.LOCK) {
            if (state == CONNECTED) {
                StubPlayStore.post(() -> listener.onBillingSetupFinished(
                        BillingResult.of(BillingResponseCode.OK, "")));
                return;
            }
            if (state == CONNECTING) {
                StubPlayStore.post(() -> listener.onBillingSetupFinished(BillingResult.of(
                        BillingResponseCode.DEVELOPER_ERROR,
                        "Client is already in the process of connecting to billing service.")));
                return;
            }
            if (state == CLOSED) {
                StubPlayStore.post(() -> listener.onBillingSetupFinished(BillingResult.of(
                        BillingResponseCode.DEVELOPER_ERROR,
                        "Client was already closed and can't be reused. Please create another instance.")));
                return;
            }
            state = CONNECTING;
            stateListener = listener;
        }
        StubPlayStore.post(() -> {
            synchronized (StubPlayStore.LOCK) {
                if (state != CONNECTING || stateListener != listener) {
                    return;
                }
                state = CONNECTED;
                StubPlayStore.clients.add(this);
            }
            listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
        });
    }

    /** Closes the client for good: a later startConnection answers DEVELOPER_ERROR, as with Play Billing. */
    public void endConnection() {
        synchronized (StubPlayStore.LOCK) {
            state = CLOSED;
            stateListener = null;
            StubPlayStore.clients.remove(this);
        }
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult result;
        List<ProductDetails> found = new ArrayList<>();
        synchronized (StubPlayStore.LOCK) {
            result = readyResult();
            if (result.getResponseCode() == BillingResponseCode.OK) {
                for (QueryProductDetailsParams.Product product : params.getProductList()) {
                    ProductDetails details = StubPlayStore.findProduct(product.getProductId(), product.getProductType());
                    if (details != null) {
                        found.add(details);
                    }
                }
            }
        }
        // Products that StubPlayStore does not know are simply left out, while Play Billing 8 also
        // lists them in the result's unfetched product list.
        QueryProductDetailsResult answer = new QueryProductDetailsResult(found);
        StubPlayStore.post(() -> listener.onProductDetailsResponse(result, answer));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result;
        List<Purchase> owned = new ArrayList<>();
        synchronized (StubPlayStore.LOCK) {
            result = readyResult();
            if (result.getResponseCode() == BillingResponseCode.OK) {
                owned.addAll(StubPlayStore.ownedPurchases(params.getProductType()));
            }
        }
        StubPlayStore.post(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        BillingResult result;
        synchronized (StubPlayStore.LOCK) {
            result = readyResult();
            if (result.getResponseCode() == BillingResponseCode.OK) {
                result = StubPlayStore.consume(token);
            }
        }
        BillingResult answer = result;
        StubPlayStore.post(() -> listener.onConsumeResponse(answer, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result;
        synchronized (StubPlayStore.LOCK) {
            result = readyResult();
            if (result.getResponseCode() == BillingResponseCode.OK) {
                result = StubPlayStore.acknowledge(params.getPurchaseToken());
            }
        }
        BillingResult answer = result;
        StubPlayStore.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    /**
     * Opens the (stand-in) purchase screen. Malformed params and a client that is not ready are answered in
     * the returned result only. Otherwise the result is OK and the outcome comes later through the
     * PurchasesUpdatedListener: ITEM_ALREADY_OWNED at once when the product is owned, else whatever a test
     * decides through StubPlayStore.completePendingPurchase / cancelPendingPurchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored here, while Play Billing shows its purchase screen over it.
        synchronized (StubPlayStore.LOCK) {
            if (state != CONNECTED) {
                return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
            }
            return StubPlayStore.launchFlow(this, params);
        }
    }

    private BillingResult readyResult() {
        if (state != CONNECTED) {
            return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
        }
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    /**
     * Play Billing 8's Builder has options this stub lacks, such as enableUserChoiceBilling and
     * enableAutoServiceReconnection.
     */
    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams pendingPurchasesParams) {
            this.pendingPurchasesParams = pendingPurchasesParams;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null || !pendingPurchasesParams.isOneTimeProductsEnabled()) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return new BillingClient(appContext, listener);
        }
    }
}
