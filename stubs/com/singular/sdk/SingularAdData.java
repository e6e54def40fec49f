package com.singular.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Singular's SingularAdData (Singular is an attribution service that cannot be reached here): the
 * JSON payload of one ad-revenue event, built with the with* methods and given to Singular.adRevenue.
 */
public class SingularAdData extends JSONObject {

    public SingularAdData(String adPlatform, String currency, double revenue) {
        set("ad_platform", adPlatform);
        set("ad_currency", currency);
        try {
            put("ad_revenue", revenue);
        } catch (JSONException e) {
            // NaN or infinite revenue is left out, as JSON cannot hold it.
        }
    }

    public SingularAdData withNetworkName(String networkName) {
        return set("ad_network_name", networkName);
    }

    public SingularAdData withAdType(String adType) {
        return set("ad_type", adType);
    }

    public SingularAdData withAdGroupType(String adGroupType) {
        return set("ad_group_type", adGroupType);
    }

    public SingularAdData withImpressionId(String impressionId) {
        return set("ad_impression_id", impressionId);
    }

    public SingularAdData withAdPlacementName(String adPlacementName) {
        return set("ad_placement_name", adPlacementName);
    }

    public SingularAdData withAdUnitId(String adUnitId) {
        return set("ad_unit_id", adUnitId);
    }

    public SingularAdData withAdUnitName(String adUnitName) {
        return set("ad_unit_name", adUnitName);
    }

    public SingularAdData withAdGroupId(String adGroupId) {
        return set("ad_group_id", adGroupId);
    }

    public SingularAdData withAdGroupName(String adGroupName) {
        return set("ad_group_name", adGroupName);
    }

    public SingularAdData withAdGroupPriority(String adGroupPriority) {
        return set("ad_group_priority", adGroupPriority);
    }

    public SingularAdData withPrecision(String precision) {
        return set("ad_precision", precision);
    }

    public SingularAdData withPlacementId(String placementId) {
        return set("ad_placement_id", placementId);
    }

    /** Puts the value (a null value removes the key, as JSONObject.put does). */
    private SingularAdData set(String key, String value) {
        try {
            put(key, value);
        } catch (JSONException e) {
            // Only a null key throws here, and every key above is a constant.
        }
        return this;
    }
}
