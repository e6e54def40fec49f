package com.nf.pay;

import com.nf.model.ModelBase;

/**
 * One product of the payment catalog, and the result of one purchase.
 *
 * MorePayControl.initPayData builds one entry per pay id of the configuration's "Pay" section
 * (mPayId, mProductId, mType, mPayType); the pay adapter adds the store's price when its product
 * query answers, and every purchase result handed to the game is a copy (creato) carrying the
 * order fields and mStatus. The game reads the fields directly.
 */
public class NFPayData extends ModelBase {
    /**
     * The game's pay id: the key of the entry in the configuration's "Pay" section.
     */
    public int mPayId;
    /**
     * The store's product id ("Value" in the configuration).
     */
    public String mProductId;
    /**
     * The configured "Type": 1 consumable in-app product (consumed after purchase), 3 in-app
     * product that is kept (acknowledged, not consumed), 2 subscription.
     */
    public int mType;
    /**
     * The billing kind derived from mType: 1 in-app (Type 1 or 3), 2 subscription.
     */
    public int mPayType;
    /**
     * The payment platform that produced a purchase result; 0 is the app store's own billing.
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
     * True when the purchased product is consumed after the purchase (Type 1).
     */
    public boolean mConsume;
    /**
     * The store's formatted price, its amount in micro-units and its ISO 4217 currency code.
     */
    public String mPrice;
    public long mPriceAmountMicros;
    public String mPriceCurrencyCode;
    /**
     * A subscription's offer price (the first phase of an offer), in the same three forms.
     */
    public String mOfferPrice;
    public long mOfferPriceAmountMicros;
    public String mOfferPriceCurrencyCode;

    public NFPayData() {
    }

    /**
     * A new object holding the same values as data; a new empty object when data is null. The
     * catalog entries stay untouched when the copy is filled with a purchase.
     */
    public static NFPayData creato(NFPayData data) {
        NFPayData copy = new NFPayData();
        if (data != null) {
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

    /**
     * Resets every field; the object pool calls this when the object is recycled.
     */
    @Override
    public void clear() {
        mPayId = 0;
        mProductId = null;
        mType = 0;
        mPayType = 0;
        mPayPlatform = 0;
        mQuantity = 0;
        mOrderId = null;
        mToken = null;
        mStatus = 0;
        mPurchaseTime = 0;
        mConsume = false;
        mPrice = null;
        mPriceAmountMicros = 0;
        mPriceCurrencyCode = null;
        mOfferPrice = null;
        mOfferPriceAmountMicros = 0;
        mOfferPriceCurrencyCode = null;
    }
}
