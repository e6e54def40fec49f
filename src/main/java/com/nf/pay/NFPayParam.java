/*
 * Purchase request that MorePayControl.purchaseInAppOreSubs(String) parses and hands unchanged to
 * the pay adapter and to JniBase's delegate.
 */
package com.nf.pay;

import com.nf.model.ModelBase;

/**
 * A purchase request from the game's JSON ({"mPayId":1,"mServiceOrder":"..."}): mServiceOrder is
 * the game's own order reference, which Google Play keeps as the obfuscated account and profile
 * ids of the purchase.
 */
public class NFPayParam extends ModelBase {
    public int mPayId;
    public String mServiceOrder;
}
