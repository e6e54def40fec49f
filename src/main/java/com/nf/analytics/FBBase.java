/*
 * Facebook analytics adapter base. Its static getters look up the registered FBBase through
 * GameEntry.Adapter() and delegate to it, returning a default when none is registered. The
 * instance getters here just return those defaults, so real values come from a subclass.
 */
package com.nf.analytics;

import com.nf.ad.data.AdInfo;
import com.nf.entry.GameEntry;

public class FBBase extends  AnalyticsBase{
    public void analyticsAdTaiChi(AdInfo adInfo) {

    }

    public void analyticsCMP() {

    }

    public static long GetLongValue(final String key)
    {
        return GetLongValue(key, 0l);
    }

    /**
     * Returns defValue both when no adapter is registered and when the adapter is this base class.
     */
    public static long GetLongValue(final String key, long defValue)
    {
        FBBase fbBase = GameEntry.Adapter().getFBBase();
        if (fbBase != null) {
            return fbBase.getLongValue(key, defValue);
        }

        return defValue;
    }

    /**
     * Returns 0 when no adapter is registered.
     */
    public static double GetDouble(final String name)
    {
        FBBase analytics = GameEntry.Adapter().getFBBase();
        if(analytics != null)
            return analytics.getDouble(name);
        return 0f;
    }

    /**
     * Returns an empty string when no adapter is registered.
     */
    public static String GetStrValue(final String key)
    {
        FBBase fbBase = GameEntry.Adapter().getFBBase();
        if (fbBase != null) {
            return fbBase.getStrValue(key);
        }

        return "";
    }

    public void setConsent() {

    }

    public long getLongValue(final String key)
    {
        return getLongValue(key, 0l);
    }

    public long getLongValue(final String key, long defValue)
    {
        return defValue;
    }


    public String getStrValue(final String key)
    {
        return "";
    }

    public double getDouble(final String name)
    {
        return 0f;
    }


}
