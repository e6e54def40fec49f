package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Mobile Ads' MobileAds (an ad service that cannot be reached here): SDK
 * start-up and the ad inspector.
 *
 * <p>initialize() may be called from any thread and any number of times; each call answers its
 * listener on the main looper with the adapter status map set through
 * {@link StubAdServer#setAdapterStatus} (by default only "com.google.android.gms.ads.MobileAds").
 * openAdInspector() opens no screen: the inspector is closed again right away, on the main
 * looper, with the error set through {@link StubAdServer#setAdInspectorError} or null.
 */
public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        StubAdEngine.post(() -> {
            Map<String, AdapterStatus> statusMap = new LinkedHashMap<>();
            synchronized (StubAdServer.LOCK) {
                for (Map.Entry<String, StubAdServer.AdapterState> e : StubAdServer.adapterStates.entrySet()) {
                    final String description = e.getValue().description;
                    final int latency = e.getValue().latency;
                    statusMap.put(e.getKey(), new AdapterStatus() {
                        @Override
                        public String getDescription() {
                            return description;
                        }

                        @Override
                        public int getLatency() {
                            return latency;
                        }

                        @Override
                        public String toString() {
                            return "{description=" + description + ", latency=" + latency + "}";
                        }
                    });
                }
                StubAdServer.mobileAdsInitialized = true;
            }
            final Map<String, AdapterStatus> result = Collections.unmodifiableMap(statusMap);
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
