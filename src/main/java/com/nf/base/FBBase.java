package com.nf.base;

import android.os.Bundle;

public class FBBase {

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


    public static long GetLongValue(final String eventId){
        if (mDelegate != null) {
            return mDelegate.getLongValue(eventId);
        }
        return 0;
    }

    public long getLongValue(final String eventId){
        return  0;
    }

    public static String  GetStrValue(final String eventId){
        if (mDelegate != null) {
            return mDelegate.getStrValue(eventId);
        }
        return "";
    }

    public String getStrValue(final String eventId){
        return "";
    }
}
