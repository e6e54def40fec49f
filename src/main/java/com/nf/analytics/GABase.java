/*
 * Game-analytics adapter base. It defines key names for remote values, the resource-flow and
 * process-status constants used in calls, and no-op hooks for subclasses. Its getters return
 * defaults: 0, the given default, or an empty string.
 */
package com.nf.analytics;

import androidx.annotation.StringDef;

import com.nf.ad.data.AdInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GABase extends AnalyticsBase {
    /**
     * Key strings for remote values, kept only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RemoteKey {
        String StarFavorSplash = "star_favor_splash";
        String MoreGameList = "MoreGameList";
        String AdJson = "_ad_json";
        String EventJson = "_event_json";
    }

    /**
     * Pairs each direction with a label and an int id; Undefined carries "" and 0.
     */
    public enum ResourceType {
        Undefined("", 0),
        Source("Source", 1),
        Sink("Sink", 2);
        private String value;
        private int id;

        ResourceType(String value, int id) {
            this.value = value;
            this.id = id;
        }

        /**
         * Overloads the enum's built-in name lookup with an id lookup by linear scan. An unknown
         * id such as 3 returns Undefined rather than null.
         */
        public static ResourceType valueOf(int id) {
            for (ResourceType type : ResourceType.values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return Undefined;
        }

        /**
         * Returns the label, so Undefined prints as an empty string.
         */
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Limits String parameters to the three status words through the lint check.
     */
    @StringDef({
            ProcessStatus.Start,
            ProcessStatus.Fail,
            ProcessStatus.Complete}
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProcessStatus {
        String Start = "start";
        String Fail = "fail";
        String Complete = "complete";
    }

    public void analyticsAdTaiChi(AdInfo adInfo) {

    }

    public void analyticsCMP() {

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

    public double getDouble(final String key)
    {
        return 0;
    }

    public void onProcessAction(String isStart, final String mStatus, final String mState, final String mDes, final double mProfile){

    }

    /**
     * No-op; subclasses receive the flow direction, currency, amount and item identifiers.
     */
    public void onResourceAction(GABase.ResourceType status, /* source = one, sink = two */
                                 String currency, /* real, materials, coins，虚拟货币 */
                                 float amount, /* 数量 */
                                 String item_type, String item_id){

    }
}
