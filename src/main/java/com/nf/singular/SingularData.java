/*
 * Wraps one pooled SingularAdData so ad revenue details can be filled in, passed to the Singular
 * SDK and then reused. A caller gets an instance from Create and calls setSingularAdData first. It
 * adds optional fields with the with* setters, reads the payload through GetSingularAdData, and
 * finishes with recycle, which empties the payload and returns the instance to ReferencePool.
 */
package com.nf.singular;

import com.nf.model.IReference;
import com.nf.pool.object.ReferencePool;
import com.nf.util.debug.NFDebug;
import com.singular.sdk.SingularAdData;

import java.util.Iterator;

import org.json.JSONException;

public class SingularData extends IReference {

    /**
     * Created once per instance and reused across pool cycles; recycle clears its keys instead of
     * replacing it.
     */
    private final SingularAdData singularAdData = new SingularAdData("", "", 0.0);

    public static SingularData Create() {
        return (SingularData) ReferencePool.Acquire(SingularData.class);
    }

    /**
     * Each value is written twice, under the ad_* keys and under a second set of keys, and both
     * revenue flags are set to true. A JSONException is only logged, and keys already written stay
     * in place.
     */
    public void setSingularAdData(String platform, String currency, double revenue) {
        try {
            singularAdData.put("ad_platform", platform);
            singularAdData.put("ad_currency", currency);
            singularAdData.put("ad_revenue", revenue);

            singularAdData.put("r", revenue);
            singularAdData.put("pcc", currency);
            singularAdData.put("is_admon_revenue", true);
            singularAdData.put("is_revenue_event", true);
            singularAdData.put("ad_mediation_platform", platform);

        } catch (JSONException je) {
            NFDebug.LogE("nf_singular", "Error in constructing ad data" + je);
        }
    }

    public void withNetworkName(String networkName) {
        singularAdData.withNetworkName(networkName);
    }

    public void withAdType(String adType) {
        singularAdData.withAdType(adType);
    }

    public void withAdGroupType(String adGroupType) {
        singularAdData.withAdGroupType(adGroupType);
    }

    public void withImpressionId(String impressionId) {
        singularAdData.withImpressionId(impressionId);
    }

    public void withAdPlacementName(String placementName) {
        singularAdData.withAdPlacementName(placementName);
    }

    public void withAdUnitId(String adUnitId) {
        singularAdData.withAdUnitId(adUnitId);
    }

    public void withAdUnitName(String adUnitName) {
        singularAdData.withAdUnitName(adUnitName);
    }

    public void withAdGroupId(String adGroupId) {
        singularAdData.withAdGroupId(adGroupId);
    }

    public void withAdGroupName(String adGroupName) {
        singularAdData.withAdGroupName(adGroupName);
    }

    public void withAdGroupPriority(String adGroupPriority) {
        singularAdData.withAdGroupPriority(adGroupPriority);
    }

    public void withPrecision(String precision) {
        singularAdData.withPrecision(precision);
    }

    public void withPlacementId(String placementId) {
        singularAdData.withPlacementId(placementId);
    }

    public void recycle() {
        try {
            // Removing every key means a reused instance never carries fields such as an ad unit
            // id from an earlier event. The instance must not be used after Release.
            for (Iterator<String> it = singularAdData.keys(); it.hasNext(); ) {
                String key = it.next();
                it.remove();
            }
        } catch (Exception e) {
            NFDebug.LogE("nf_singular", e);
        }
        ReferencePool.Release(this);
    }

    public SingularAdData GetSingularAdData() {
        return singularAdData;
    }
}
