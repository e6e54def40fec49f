/*
 * The static entry points forward events and remote long or string lookups to the subclass
 * instance registered through setDelegate. With no delegate, events are dropped and lookups return
 * 0 or an empty string, which the base instance methods also return.
 */
package com.nf.base;

import android.os.Bundle;

public class FBBase {

    /**
     * Shared by all callers, so the last setDelegate call decides where every static call goes.
     */
    static FBBase mDelegate = null;

    protected void setDelegate(FBBase instance) {
        mDelegate = instance;
    }

    public static void OnEvent(final String eventId, final Bundle bundle) {
        if (mDelegate != null) {
            mDelegate.onEvent(eventId, bundle);
        }
    }

    public void onEvent(final String eventId, final Bundle bundle) {

    }


    public static long GetLongValue(final String key){
        if (mDelegate != null) {
            return mDelegate.getLongValue(key);
        }
        return 0;
    }

    public long getLongValue(final String key){
        return  0;
    }

    public static String  GetStrValue(final String key){
        if (mDelegate != null) {
            return mDelegate.getStrValue(key);
        }
        return "";
    }

    public String getStrValue(final String key){
        return "";
    }
}
