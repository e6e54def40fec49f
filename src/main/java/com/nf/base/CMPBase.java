/*
 * Gives the consent adapter default hooks that do nothing, plus the state flags its subclass sets.
 * requestConsentInfoUpdate and reset are empty here, so the callback is never called unless a
 * subclass overrides them. isObtained simply reports isSureCMP.
 */
package com.nf.base;

import android.app.Activity;

import com.nf.adapter.NFBaseAdapter;
import com.nf.cinterface.CallBack;

/**
 * Base of the consent adapter ("nf_google_cmp"), through which the game's CMPPolicy commands and
 * Firebase's consent events reach it.
 */
public class CMPBase extends NFBaseAdapter {
    /**
     * The consent information finished loading.
     */
    protected boolean isReady;
    /**
     * A form pass ended with the status unknown, required or obtained (not with not-required).
     */
    protected boolean isSureCMP;
    /**
     * Ads may be requested after a form pass; later requests end at once.
     */
    protected boolean mIsConsentInfoUpdate;

    /**
     * sourceType 0 at start, 1 when the game asks again.
     */
    public void requestConsentInfoUpdate(Activity activity, int sourceType, CallBack callBack) {
    }

    public boolean isObtained() {
        return isSureCMP;
    }

    /**
     * Does nothing here, so all three flags keep their values.
     */
    public void reset() {
    }
}
