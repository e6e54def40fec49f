package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' LoadAdError (an ad service that cannot be reached here): the
 * error a failed load reports. It is built by the stand-in from the failure set through
 * {@link StubAdServer#failNextLoads}.
 */
public final class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;

    LoadAdError(int code, String message, String domain, ResponseInfo responseInfo) {
        super(code, message, domain);
        this.responseInfo = responseInfo;
    }

    ResponseInfo responseInfoOrNull() {
        return responseInfo;
    }

    @Override
    public String toString() {
        String base = super.toString();
        return base.substring(0, base.length() - 1) + ",\"Response Info\":" + responseInfo + "}";
    }
}
