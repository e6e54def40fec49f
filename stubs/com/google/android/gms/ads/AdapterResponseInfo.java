package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdapterResponseInfo (an ad service that cannot be reached
 * here): which ad source filled a request (the stand-in's requests are all filled by the
 * "AdMob Network" source).
 */
public final class AdapterResponseInfo {
    private final String adapterClassName;
    private final String adSourceName;
    private final String adSourceId;
    private final String adSourceInstanceName;
    private final String adSourceInstanceId;

    AdapterResponseInfo(String adapterClassName, String adSourceName, String adSourceId,
                        String adSourceInstanceName, String adSourceInstanceId) {
        this.adapterClassName = adapterClassName;
        this.adSourceName = adSourceName;
        this.adSourceId = adSourceId;
        this.adSourceInstanceName = adSourceInstanceName;
        this.adSourceInstanceId = adSourceInstanceId;
    }

    /**
     * The SDK's class also offers getAdapterClassName, getLatencyMillis, getAdError and
     * getCredentials, which this stub lacks.
     */
    public String getAdSourceName() {
        return adSourceName;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public String getAdSourceInstanceName() {
        return adSourceInstanceName;
    }

    public String getAdSourceInstanceId() {
        return adSourceInstanceId;
    }

    @Override
    public String toString() {
        return "{\"Adapter\":\"" + adapterClassName + "\",\"Ad Source Name\":\"" + adSourceName
                + "\",\"Ad Source ID\":\"" + adSourceId + "\",\"Ad Source Instance Name\":\""
                + adSourceInstanceName + "\",\"Ad Source Instance ID\":\"" + adSourceInstanceId + "\"}";
    }
}
