/*
 * Holds one ad revenue event for analytics: platform, amount and currency, format and type, unit,
 * network, group, impression and placement identifiers, plus a micro-unit amount and currency.
 * Instances are pooled: Create acquires and clears one, and Recycle releases it back to
 * ReferencePool.
 */
package com.nf.ad.data;

import com.nf.analytics.model.AnalyticsModel;
import com.nf.pool.object.ReferencePool;

public class AdRevenueData extends AnalyticsModel {
    public String adPlatform;
    public double revenue;
    public String currency;
    public String adFormat;
    public String adType;
    public String adUnitId;
    public String networkName;
    public String adGroupId;
    public String impressionId;
    public String adPlacementName;
    public long revenue_micro;
    public String currency_micro;
    public String mAdPlaceId;
    public String placementId;

    public static AdRevenueData Create() {
        AdRevenueData data = (AdRevenueData) ReferencePool.Acquire(AdRevenueData.class);
        data.clear();
        return data;
    }

    public void Recycle() {
        ReferencePool.Release(this);
    }

    /**
     * Resets every field declared here to null or 0, so Create returns a blank record.
     */
    @Override
    public void clear() {
        adPlatform = null;
        revenue = 0;
        currency = null;
        adType = null;
        adUnitId = null;
        networkName = null;
        adGroupId = null;
        impressionId = null;
        adPlacementName = null;
        revenue_micro = 0;
        currency_micro = null;
        mAdPlaceId = null;
        placementId = null;
        adFormat = null;
    }
}
