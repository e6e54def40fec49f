package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's Purchase (Play Billing is a billing service that cannot be reached here): a
 * snapshot of one purchase as StubPlayStore holds it when the purchase is answered. Only StubPlayStore makes
 * purchases, and only when a test's call completes a billing flow.
 */
public final class Purchase {

    private final String orderId;
    private final String packageName;
    private final List<String> products;
    private final long purchaseTime;
    private final String purchaseToken;
    private final int quantity;
    private final int purchaseState;
    private final boolean acknowledged;
    private final boolean autoRenewing;
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    Purchase(String orderId, String packageName, List<String> products, long purchaseTime, String purchaseToken,
             int quantity, int purchaseState, boolean acknowledged, boolean autoRenewing,
             String obfuscatedAccountId, String obfuscatedProfileId) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.products = Collections.unmodifiableList(new ArrayList<>(products));
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.quantity = quantity;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.autoRenewing = autoRenewing;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    /** "GPA.dddd-dddd-dddd-ddddd"; null while the purchase is pending. */
    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * The purchase as JSON, in the shape of Play's purchase data: its purchaseState field uses Play's JSON
     * encoding (0 purchased, 4 pending), not the PurchaseState constants.
     */
    public String getOriginalJson() {
        JSONObject json = new JSONObject();
        try {
            if (orderId != null) {
                json.put("orderId", orderId);
            }
            json.put("packageName", packageName);
            if (products.size() == 1) {
                json.put("productId", products.get(0));
            } else {
                json.put("productIds", new JSONArray(products));
            }
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", purchaseState == PurchaseState.PENDING ? 4 : 0);
            json.put("purchaseToken", purchaseToken);
            json.put("quantity", quantity);
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            if (obfuscatedProfileId != null) {
                json.put("obfuscatedProfileId", obfuscatedProfileId);
            }
            json.put("autoRenewing", autoRenewing);
            json.put("acknowledged", acknowledged);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }

    /** Stand-in for Play Billing's Purchase.PurchaseState constants (real values). */
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
