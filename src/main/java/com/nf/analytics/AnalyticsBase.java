/*
 * Base for analytics adapters: every event, revenue and property method is an empty hook for
 * subclasses to override. Alongside it sits an init flag and a static session-parameter map shared
 * by all adapters.
 */
package com.nf.analytics;

import android.os.Bundle;

import com.alibaba.fastjson2.JSONObject;
import com.nf.adapter.NFBaseAdapter;
import com.nf.analytics.model.AnalyticsModel;
import com.nf.util.NFBundle;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsBase extends NFBaseAdapter{
    protected boolean mIsInitFinished = false;

    /**
     * Null until the first AddSessionParameter, then shared by every adapter through static
     * access.
     */
    protected static Map<String, String> mSessionParameter = null;

    protected String mGoogleAdId;

    /**
     * Creates the map on first use; a repeated key overwrites the earlier value.
     */
    public static void AddSessionParameter(String key, String value)
    {
        if (mSessionParameter == null) {
            mSessionParameter = new HashMap<>();
        }

        mSessionParameter.put(key, value);
    }

    /**
     * Empties and drops the map; the next AddSessionParameter starts a new one.
     */
    public static void DeleteSessionParameter()
    {
        mSessionParameter.clear();
        mSessionParameter = null;
    }

    public String getGAID()
    {
        return mGoogleAdId;
    }

    public boolean isInitFinished()
    {
        return mIsInitFinished;
    }

    public void onEvent(final String ExtraData)
    {

    }

    public void onEvent(final JSONObject jsonObject)
    {

    }

    public void onEvent(final String name, final Bundle bundle)
    {

    }

    public void onEvent(final String name, final org.json.JSONObject data)
    {

    }

    public void onEvent(final String name, final String key, final String value)
    {

    }

    public void onEvent(final String name, final NFBundle data)
    {

    }

    public void onEvent(final AnalyticsModel eventData)
    {

    }

    public void onCustomRevenue(String currencyAmount, String currencyType, double ecpmPrecision, Object thirdPartyPlatformObj)
    {

    }

    public void onRevenue(String currencyType, double ecpm, Object thirdPartyPlatformObj) {

    }

    public void setUserProperty(final String key, final String value)
    {

    }

    public void setGlobalProperty(final String key, final Object value)
    {

    }

}
