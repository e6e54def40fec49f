/*
 * Flat public fields with no logic beyond creato. creato gives each purchase result its own
 * object, so changes to the result leave the catalog entry untouched.
 */
package com.nf.pay;

import com.nf.model.ModelBase;

/**
 * One product of the payment catalog, and the result of one purchase.
 *
 * MorePayControl.initPayData builds one entry per pay id of the configuration's "Pay" section
 * (mPayId, mProductId, mType, mPayType); the pay adapter adds the store's prices, and every
 * purchase result handed to the game is a copy (creato) with the order fields and mStatus.
 */
public class NFPayData extends ModelBase {
    public int mPayId;
    public String mProductId;
    /**
     * The configured "Type": 1 consumable in-app product, 3 in-app product that is kept,
     * 2 subscription.
     */
    public int mType;
    /**
     * 1 in-app (Type 1 or 3), 2 subscription (GooglePayMgr.BillingType).
     */
    public int mPayType;
    /**
     * The payment platform of a purchase result; 0 the app store's billing.
     */
    public int mPayPlatform;
    public int mQuantity;
    public String mOrderId;
    public String mToken;
    /**
     * A CallBackStatus code: 1 success, 2 failure, 100 the user already owns the product.
     */
    public int mStatus;
    public long mPurchaseTime;
    /**
     * True when the purchased product is consumed (Type 1).
     */
    public boolean mConsume;
    /**
     * The store's formatted price, its amount in micro-units and its currency code; for a
     * subscription the base plan's, and mOffer* the first phase of an offer.
     */
    public String mPrice;
    /**
     * Micro-units are millionths of the currency unit; for example, 1990000 means 1.99.
     */
    public long mPriceAmountMicros;
    public String mPriceCurrencyCode;
    public String mOfferPrice;
    public long mOfferPriceAmountMicros;
    public String mOfferPriceCurrencyCode;

    /**
     * A copy of data; a new empty object when data is null.
     */
    public static NFPayData creato(NFPayData data) {
        // Always a new object made with new, never one taken from a pool.
        NFPayData copy = new NFPayData();
        if (data != null) {
            // Every field is copied by hand, so a field added to the class must also be added
            // here, or results built with creato lose it. Strings are immutable, so sharing them
            // keeps the copy independent.
            copy.mPayId = data.mPayId;
            copy.mProductId = data.mProductId;
            copy.mType = data.mType;
            copy.mPayType = data.mPayType;
            copy.mPayPlatform = data.mPayPlatform;
            copy.mQuantity = data.mQuantity;
            copy.mOrderId = data.mOrderId;
            copy.mToken = data.mToken;
            copy.mStatus = data.mStatus;
            copy.mPurchaseTime = data.mPurchaseTime;
            copy.mConsume = data.mConsume;
            copy.mPrice = data.mPrice;
            copy.mPriceAmountMicros = data.mPriceAmountMicros;
            copy.mPriceCurrencyCode = data.mPriceCurrencyCode;
            copy.mOfferPrice = data.mOfferPrice;
            copy.mOfferPriceAmountMicros = data.mOfferPriceAmountMicros;
            copy.mOfferPriceCurrencyCode = data.mOfferPriceCurrencyCode;
        }
        return copy;
    }
}
