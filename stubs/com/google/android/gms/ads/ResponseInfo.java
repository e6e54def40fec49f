package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for Google Mobile Ads' ResponseInfo (an ad service that cannot be reached here): the
 * answer to one ad request. A filled request names the adapter and ad source that served it; a
 * failed one has neither. Each request gets its own response id.
 */
public final class ResponseInfo {
    /**
     * The SDK's class also has getResponseId and getAdapterResponses; here the id shows only in
     * toString.
     */
    private final String responseId;
    private final String mediationAdapterClassName;
    private final AdapterResponseInfo loadedAdapterResponseInfo;
    private final Bundle responseExtras;

    ResponseInfo(String responseId, String mediationAdapterClassName,
                 AdapterResponseInfo loadedAdapterResponseInfo, Bundle responseExtras) {
        this.responseId = responseId;
        this.mediationAdapterClassName = mediationAdapterClassName;
        this.loadedAdapterResponseInfo = loadedAdapterResponseInfo;
        this.responseExtras = responseExtras;
    }

    /** Null when the request was not filled. */
    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }

    /** Null when the request was not filled. */
    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    /** Never null; a copy, so callers cannot change the stored extras. */
    public Bundle getResponseExtras() {
        return new Bundle(responseExtras);
    }

    @Override
    public String toString() {
        return "{\"Response ID\":\"" + responseId + "\",\"Mediation Adapter Class Name\":"
                + (mediationAdapterClassName == null ? "null" : "\"" + mediationAdapterClassName + "\"")
                + ",\"Loaded Adapter Response\":" + loadedAdapterResponseInfo
                + ",\"Response Extras\":\"" + responseExtras + "\"}";
    }
}
