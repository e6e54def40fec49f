/*
 * Adjust adapter base: exposes stored ad ids and a no-op token event hook.
 */
package com.nf.analytics;

public class AdjustBase extends AnalyticsBase {
    protected String mGoogleAdId;
    protected String mAdId = "";

    public String getAdId() {
        return mAdId;
    }

    public String getGAID() {
        return mGoogleAdId;
    }

    public void onEvent(final String eventToken)
    {

    }
}
