package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' LoadAdError (an ad service that cannot be reached here): the
 * error a failed load reports. It is built by the stand-in from the failure set through
 * {@link StubAdServer#failNextLoads}.
 */
public final class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;

    LoadAdError(int code, String message, ResponseInfo responseInfo) {
        super(code, message);
        this.responseInfo = responseInfo;
    }

    /**
     * The SDK makes this a public getResponseInfo(); here it is package-private.
     */
    ResponseInfo responseInfoOrNull() {
        return responseInfo;
    }
}
