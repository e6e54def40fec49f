package com.nf.pay;

import com.nf.model.ModelBase;

/**
 * A purchase request carrying more than the pay id: mServiceOrder is the game's own order (or
 * account) reference, which the pay adapter attaches to the store purchase (Google Play: the
 * obfuscated account and profile ids).
 */
public class NFPayParam extends ModelBase {
    public int mPayId;
    public String mServiceOrder;

    public NFPayParam() {
    }

    public NFPayParam(int payId, String serviceOrder) {
        mPayId = payId;
        mServiceOrder = serviceOrder;
    }

    @Override
    public void clear() {
        mPayId = 0;
        mServiceOrder = null;
    }
}
