package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdValue (an ad service that cannot be reached here): what one
 * impression paid, as set for the ad unit through {@link StubAdServer#setRevenue}.
 * The precision type is an int as in the SDK (0 unknown, 1 estimated, 2 publisher provided,
 * 3 precise).
 */
public final class AdValue {
    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getPrecisionType() {
        return precisionType;
    }
}
