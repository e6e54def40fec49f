package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for Google Mobile Ads' MobileAds (an ad service that cannot be reached here): SDK
 * start-up and the ad inspector.
 *
 * <p>initialize() may be called from any thread and any number of times; each call answers its
 * listener on the main looper with the adapter status map, which holds only
 * "com.google.android.gms.ads.MobileAds" (description "", latency 0).
 * openAdInspector() opens no screen: the inspector is closed again right away, on the main
 * looper, with the error set through {@link StubAdServer#setAdInspectorError} or null.
 */
public class MobileAds {
    private MobileAds() {
    }

    /**
     * The context is never read. Unlike the SDK, there is no initialize(Context) overload without
     * a listener.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        StubAdEngine.post(() -> {
            synchronized (StubAdServer.LOCK) {
                StubAdServer.mobileAdsInitialized = true;
            }
            final Map<String, AdapterStatus> result = Collections.singletonMap(StubAdServer.MOBILE_ADS_ADAPTER,
                    new AdapterStatus() {
                        @Override
                        public String getDescription() {
                            return "";
                        }

                        @Override
                        public int getLatency() {
                            return 0;
                        }
                    });
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus() {
                    @Override
                    public Map<String, AdapterStatus> getAdapterStatusMap() {
                        return result;
                    }
                });
            }
        });
    }

    /**
     * Unlike the SDK, this does not require a test device, and the context is unused.
     */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        AdInspectorError error;
        synchronized (StubAdServer.LOCK) {
            StubAdServer.adInspectorOpenCount++;
            error = StubAdServer.adInspectorError;
        }
        StubAdEngine.post(() -> {
            if (listener != null) {
                listener.onAdInspectorClosed(error);
            }
        });
    }
}
