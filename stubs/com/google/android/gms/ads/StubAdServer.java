package com.google.android.gms.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * Control surface of the Google Mobile Ads stand-in, for tests. It is not part of the SDK's API.
 *
 * <p>Every per-unit setting takes an ad unit id; passing {@code null} sets it for all units. A
 * setting made for one unit wins over the one made for all units. {@link #reset()} restores the
 * behaviour below and drops preloaded ads and callbacks still waiting to run.
 *
 * <p>The stand-in's ads:
 * <ul>
 *   <li>every load succeeds unless {@link #failNextLoads} says otherwise, answered on the main
 *       looper (no delay);</li>
 *   <li>the ad source is "AdMob Network" (id "admob-network", instance "AdMob (default)" /
 *       "admob-network-default"), served by {@code com.google.ads.mediation.admob.AdMobAdapter};
 *       the response extras are empty;</li>
 *   <li>impressions pay nothing and <b>no paid event is sent</b>: onPaidEvent fires only for
 *       units whose revenue was set with {@link #setRevenue};</li>
 *   <li>the user watches rewarded ads to the end and earns the reward (unless
 *       {@link #setUserWatchesToEnd} says otherwise); the user does not click full-screen ads;
 *       every show succeeds (a second show of the same ad fails, code 1);</li>
 *   <li>native ads carry headline "Stand-in native ad", body "Native ad served by the Mobile Ads
 *       stand-in", call to action "Install" and a grey icon;</li>
 *   <li>MobileAds.initialize reports one adapter, "com.google.android.gms.ads.MobileAds"
 *       (description "", latency 0); the ad inspector closes without error unless
 *       {@link #setAdInspectorError} says otherwise.</li>
 * </ul>
 *
 * <p>Banners and native ads are clicked by clicking their views: {@code AdView.performClick()},
 * or a click on an asset view registered in a NativeAdView. That reports onAdClicked, onAdOpened
 * and onAdClosed to the AdListener.
 */
public final class StubAdServer {
    static final Object LOCK = new Object();

    static final class Failure {
        int remaining;
        final int code;
        final String message;

        Failure(int remaining, int code, String message) {
            this.remaining = remaining;
            this.code = code;
            this.message = message;
        }
    }

    static final class Revenue {
        final long valueMicros;
        final String currencyCode;
        final int precisionType;

        Revenue(long valueMicros, String currencyCode, int precisionType) {
            this.valueMicros = valueMicros;
            this.currencyCode = currencyCode;
            this.precisionType = precisionType;
        }
    }

    static final String MOBILE_ADS_ADAPTER = "com.google.android.gms.ads.MobileAds";

    // Settings; the null key holds the setting for all units.
    static final Map<String, Failure> loadFailures = new HashMap<>();
    static final Map<String, Revenue> revenues = new HashMap<>();
    static final Map<String, Boolean> watchToEnd = new HashMap<>();
    static AdInspectorError adInspectorError;

    // Records.
    static final Map<String, Integer> loadRequests = new HashMap<>();
    static final Map<String, Integer> impressions = new HashMap<>();
    static final Map<String, Integer> rewardsEarned = new HashMap<>();
    static boolean mobileAdsInitialized;
    static int adInspectorOpenCount;
    static int mediationTestSuiteLaunchCount;

    private StubAdServer() {
    }

    /** Restores every default, forgets the records, drops preloaders and pending callbacks. */
    public static void reset() {
        synchronized (LOCK) {
            loadFailures.clear();
            revenues.clear();
            watchToEnd.clear();
            adInspectorError = null;
            loadRequests.clear();
            impressions.clear();
            rewardsEarned.clear();
            mobileAdsInitialized = false;
            adInspectorOpenCount = 0;
            mediationTestSuiteLaunchCount = 0;
        }
        StubAdEngine.resetInternals();
    }

    // ---------------------------------------------------------------- outcomes

    /**
     * The next {@code count} loads of the unit (all units when null) fail with a LoadAdError of
     * that code and message. Preloader loads count too.
     * A count of 0 removes the rule.
     */
    public static void failNextLoads(String adUnitId, int count, int errorCode, String message) {
        synchronized (LOCK) {
            if (count <= 0) {
                loadFailures.remove(adUnitId);
            } else {
                loadFailures.put(adUnitId, new Failure(count, errorCode, message));
            }
        }
    }

    /**
     * What each impression of the unit (all units when null) pays; every impression then sends
     * onPaidEvent with this AdValue. Precision: 0 unknown, 1 estimated, 2 publisher provided,
     * 3 precise. Without a revenue no paid event is sent.
     */
    public static void setRevenue(String adUnitId, long valueMicros, String currencyCode, int precisionType) {
        synchronized (LOCK) {
            revenues.put(adUnitId, new Revenue(valueMicros, currencyCode, precisionType));
        }
    }

    /**
     * Whether the user watches the unit's rewarded and rewarded-interstitial ads to the end
     * (true, the default: the reward is granted before the ad is dismissed) or closes them
     * early (false: dismissed without a reward).
     */
    public static void setUserWatchesToEnd(String adUnitId, boolean watchesToEnd) {
        synchronized (LOCK) {
            watchToEnd.put(adUnitId, watchesToEnd);
        }
    }

    /**
     * Every ad inspector opened from now on closes with this error until {@link #reset()}.
     * The SDK's codes are 0 internal error, 1 failed to load, 2 not in test mode, 3 already open.
     */
    public static void setAdInspectorError(int code, String message) {
        synchronized (LOCK) {
            adInspectorError = new AdInspectorError(code, message);
        }
    }

    // ---------------------------------------------------------------- records

    /** Load requests made for the unit (all units when null), preloader requests included. */
    public static int getLoadRequestCount(String adUnitId) {
        return count(loadRequests, adUnitId);
    }

    /** Impressions recorded for the unit (all units when null), banners and native ads included. */
    public static int getImpressionCount(String adUnitId) {
        return count(impressions, adUnitId);
    }

    /** Rewards granted by the unit's ads (all units when null). */
    public static int getRewardCount(String adUnitId) {
        return count(rewardsEarned, adUnitId);
    }

    /** True once MobileAds.initialize has completed. */
    public static boolean isMobileAdsInitialized() {
        synchronized (LOCK) {
            return mobileAdsInitialized;
        }
    }

    public static int getAdInspectorOpenCount() {
        synchronized (LOCK) {
            return adInspectorOpenCount;
        }
    }

    public static int getMediationTestSuiteLaunchCount() {
        synchronized (LOCK) {
            return mediationTestSuiteLaunchCount;
        }
    }

    private static int count(Map<String, Integer> map, String adUnitId) {
        synchronized (LOCK) {
            if (adUnitId != null) {
                Integer n = map.get(adUnitId);
                return n == null ? 0 : n;
            }
            int total = 0;
            for (Integer n : map.values()) {
                total += n;
            }
            return total;
        }
    }
}
