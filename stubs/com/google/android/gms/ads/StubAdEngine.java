package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Internals shared by the Google Mobile Ads stand-in classes (an ad service that cannot be
 * reached here): request answering, the full-screen show sequence and the preload buffers. It
 * is not part of the SDK's API; tests steer the stand-in through {@link StubAdServer}.
 *
 * <p>Every answer is posted to the main looper with {@code new Handler(Looper.getMainLooper())},
 * as the SDK calls its listeners on the main thread.
 */
public final class StubAdEngine {
    /** Load error code of a request the SDK rejects (here: an empty ad unit id). */
    static final int ERROR_CODE_INVALID_REQUEST = 1;
    /** Show error codes of FullScreenContentCallback. */
    static final int SHOW_ERROR_INTERNAL = 0;
    static final int SHOW_ERROR_AD_REUSED = 1;

    static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    /** Delay before a preloader retries a failed load. */
    public static final long PRELOAD_RETRY_DELAY_MS = 10_000L;

    private static final AtomicLong responseCounter = new AtomicLong();
    private static volatile int epoch;
    private static final List<PreloadPool<?>> pools = new CopyOnWriteArrayList<>();

    private StubAdEngine() {
    }

    static void resetInternals() {
        epoch++;
        for (PreloadPool<?> pool : pools) {
            pool.clear();
        }
    }

    // ---------------------------------------------------------------- main thread

    /** Runs r on the main looper, unless StubAdServer.reset() is called before it runs. */
    public static void post(Runnable r) {
        postDelayed(r, 0);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        final int postedIn = epoch;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (postedIn == epoch) {
                r.run();
            }
        }, delayMillis);
    }

    // ---------------------------------------------------------------- loading

    /** The outcome of one request, delivered on the main thread. */
    public interface LoadListener {
        void onLoaded(ResponseInfo responseInfo);

        void onFailed(LoadAdError error);
    }

    /** Builds the concrete ad object of a format once a request is filled. */
    public interface AdFactory<A> {
        A create(String adUnitId, ResponseInfo responseInfo);
    }

    /**
     * Answers one request for the unit: it fails when StubAdServer.failNextLoads says so or the
     * unit id is empty, and succeeds otherwise. The answer is posted to the main looper.
     */
    public static void load(String adUnitId, AdRequest request, LoadListener listener) {
        // The AdRequest argument is never read, so its keywords, extras and content URL do not
        // change the answer, unlike in the SDK.
        StubAdServer.Failure failure;
        synchronized (StubAdServer.LOCK) {
            increment(StubAdServer.loadRequests, adUnitId);
            failure = take(StubAdServer.loadFailures, adUnitId);
        }
        final String responseId = "stub-response-" + responseCounter.incrementAndGet();
        if (adUnitId == null || adUnitId.isEmpty()) {
            LoadAdError error = new LoadAdError(ERROR_CODE_INVALID_REQUEST,
                    "Invalid request: the ad unit ID is empty.", unfilled(responseId));
            post(() -> listener.onFailed(error));
        } else if (failure != null) {
            LoadAdError error = new LoadAdError(failure.code, failure.message, unfilled(responseId));
            post(() -> listener.onFailed(error));
        } else {
            ResponseInfo info = filled(responseId);
            post(() -> listener.onLoaded(info));
        }
    }

    /** load() for a full-screen format: the filled request becomes an ad from the factory. */
    public static <A> void loadAd(String adUnitId, AdRequest request, AdFactory<A> factory,
                                  AdLoadCallback<A> callback) {
        load(adUnitId, request, new LoadListener() {
            @Override
            public void onLoaded(ResponseInfo responseInfo) {
                callback.onAdLoaded(factory.create(adUnitId, responseInfo));
            }

            @Override
            public void onFailed(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    private static ResponseInfo filled(String responseId) {
        AdapterResponseInfo adapter = new AdapterResponseInfo(ADMOB_ADAPTER, "AdMob Network", "admob-network",
                "AdMob (default)", "admob-network-default");
        return new ResponseInfo(responseId, ADMOB_ADAPTER, adapter, new Bundle());
    }

    private static ResponseInfo unfilled(String responseId) {
        return new ResponseInfo(responseId, null, null, new Bundle());
    }

    // ---------------------------------------------------------------- records

    /**
     * Records one impression of the unit and, when a revenue is set for it, sends the paid
     * event to the listener (if any). Call on the main thread.
     */
    public static void recordImpression(String adUnitId, OnPaidEventListener paidListener) {
        StubAdServer.Revenue revenue;
        synchronized (StubAdServer.LOCK) {
            increment(StubAdServer.impressions, adUnitId);
            revenue = lookup(StubAdServer.revenues, adUnitId);
        }
        if (revenue != null && paidListener != null) {
            paidListener.onPaidEvent(new AdValue(revenue.precisionType, revenue.currencyCode, revenue.valueMicros));
        }
    }

    public static void noteMediationTestSuiteLaunch() {
        synchronized (StubAdServer.LOCK) {
            StubAdServer.mediationTestSuiteLaunchCount++;
        }
    }

    /** Reports a user click on a banner or native ad: clicked, opened, then closed. */
    public static void clickSequence(AdListenerSource source) {
        post(() -> {
            AdListener l = source.currentListener();
            if (l != null) {
                l.onAdClicked();
            }
        });
        post(() -> {
            AdListener l = source.currentListener();
            if (l != null) {
                l.onAdOpened();
            }
        });
        post(() -> {
            AdListener l = source.currentListener();
            if (l != null) {
                l.onAdClosed();
            }
        });
    }

    /** The AdListener to call at the time an event runs (null once the ad is destroyed). */
    public interface AdListenerSource {
        AdListener currentListener();
    }

    // ---------------------------------------------------------------- full-screen ads

    /**
     * State and show sequence of one loaded full-screen ad (interstitial, rewarded, rewarded
     * interstitial, app open). A successful show posts, in order: onAdShowedFullScreenContent,
     * onAdImpression (and the paid event when a revenue is set), the reward (rewarded formats,
     * when the user watches to the end), then
     * onAdDismissedFullScreenContent. Callbacks set at the time each event runs are used.
     */
    public static final class FullScreenAd {
        private final String adUnitId;
        private final ResponseInfo responseInfo;
        private volatile FullScreenContentCallback fullScreenContentCallback;
        private volatile OnPaidEventListener onPaidEventListener;
        private boolean shown;

        public FullScreenAd(String adUnitId, ResponseInfo responseInfo) {
            this.adUnitId = adUnitId;
            this.responseInfo = responseInfo;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public ResponseInfo getResponseInfo() {
            return responseInfo;
        }

        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.fullScreenContentCallback = callback;
        }

        public void setOnPaidEventListener(OnPaidEventListener listener) {
            this.onPaidEventListener = listener;
        }

        /**
         * Shows the ad; {@code rewardListener} is null for formats without a reward. A second
         * show of the same ad fails (code 1), as does a show without an Activity (code 0).
         */
        public void show(Activity activity, boolean rewarded, OnUserEarnedRewardListener rewardListener) {
            AdError error = null;
            boolean watches;
            synchronized (this) {
                if (shown) {
                    error = new AdError(SHOW_ERROR_AD_REUSED, "The ad has already been shown.");
                } else if (activity == null) {
                    error = new AdError(SHOW_ERROR_INTERNAL, "The ad can only be shown from an Activity.");
                } else {
                    shown = true;
                }
            }
            if (error != null) {
                final AdError showError = error;
                post(() -> {
                    FullScreenContentCallback cb = fullScreenContentCallback;
                    if (cb != null) {
                        cb.onAdFailedToShowFullScreenContent(showError);
                    }
                });
                return;
            }
            synchronized (StubAdServer.LOCK) {
                Boolean w = lookup(StubAdServer.watchToEnd, adUnitId);
                watches = w == null || w;
            }
            post(() -> {
                FullScreenContentCallback cb = fullScreenContentCallback;
                if (cb != null) {
                    cb.onAdShowedFullScreenContent();
                }
            });
            post(() -> {
                FullScreenContentCallback cb = fullScreenContentCallback;
                if (cb != null) {
                    cb.onAdImpression();
                }
                recordImpression(adUnitId, onPaidEventListener);
            });
            if (rewarded && watches) {
                post(() -> {
                    synchronized (StubAdServer.LOCK) {
                        increment(StubAdServer.rewardsEarned, adUnitId);
                    }
                    if (rewardListener != null) {
                        rewardListener.onUserEarnedReward(new RewardItem() {
                        });
                    }
                });
            }
            post(() -> {
                FullScreenContentCallback cb = fullScreenContentCallback;
                if (cb != null) {
                    cb.onAdDismissedFullScreenContent();
                }
            });
        }
    }

    // ---------------------------------------------------------------- preloading

    /**
     * The preload buffers of one full-screen format, keyed by preload id. start() fills the
     * buffer up to the configured size (at least 1); each filled load calls onAdPreloaded, each
     * failed one onAdFailedToPreload and is retried after {@link #PRELOAD_RETRY_DELAY_MS}.
     * poll() hands out the oldest ad, calls onAdsExhausted when that emptied the buffer, and
     * requests a replacement.
     */
    public static final class PreloadPool<A> {
        private final AdFactory<A> factory;
        private final Map<String, Entry<A>> entries = new HashMap<>();

        private static final class Entry<A> {
            final String preloadId;
            final PreloadConfiguration configuration;
            final PreloadCallbackV2 callback;
            final ArrayDeque<A> buffer = new ArrayDeque<>();
            int inFlight;
            boolean retryScheduled;

            Entry(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
                this.preloadId = preloadId;
                this.configuration = configuration;
                this.callback = callback;
            }

            int bufferSize() {
                return Math.max(1, configuration.getBufferSize());
            }
        }

        public PreloadPool(AdFactory<A> factory) {
            this.factory = factory;
            pools.add(this);
        }

        /** False when the id is null or already preloading (the running preloader is kept). */
        public boolean start(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
            if (preloadId == null || configuration == null) {
                return false;
            }
            Entry<A> entry;
            synchronized (this) {
                if (entries.containsKey(preloadId)) {
                    return false;
                }
                entry = new Entry<>(preloadId, configuration, callback);
                entries.put(preloadId, entry);
            }
            fill(entry);
            return true;
        }

        /** The oldest preloaded ad of the id, or null when none is ready. */
        public A poll(String preloadId) {
            Entry<A> entry;
            A ad;
            boolean exhausted;
            synchronized (this) {
                entry = entries.get(preloadId);
                if (entry == null) {
                    return null;
                }
                ad = entry.buffer.poll();
                if (ad == null) {
                    return null;
                }
                exhausted = entry.buffer.isEmpty();
            }
            if (exhausted) {
                post(() -> {
                    if (isCurrent(entry) && entry.callback != null) {
                        entry.callback.onAdsExhausted(entry.preloadId);
                    }
                });
            }
            fill(entry);
            return ad;
        }

        public synchronized boolean isAdAvailable(String preloadId) {
            Entry<A> entry = entries.get(preloadId);
            return entry != null && !entry.buffer.isEmpty();
        }

        synchronized void clear() {
            entries.clear();
        }

        private synchronized boolean isCurrent(Entry<A> entry) {
            return entries.get(entry.preloadId) == entry;
        }

        private void fill(Entry<A> entry) {
            int missing;
            synchronized (this) {
                if (entries.get(entry.preloadId) != entry) {
                    return;
                }
                missing = entry.bufferSize() - entry.buffer.size() - entry.inFlight;
                if (missing > 0) {
                    entry.inFlight += missing;
                }
            }
            String adUnitId = entry.configuration.getAdUnitId();
            for (int i = 0; i < missing; i++) {
                load(adUnitId, new AdRequest.Builder().build(), new LoadListener() {
                    @Override
                    public void onLoaded(ResponseInfo responseInfo) {
                        synchronized (PreloadPool.this) {
                            if (entries.get(entry.preloadId) != entry) {
                                return;
                            }
                            entry.inFlight--;
                            entry.buffer.add(factory.create(adUnitId, responseInfo));
                        }
                        if (entry.callback != null) {
                            entry.callback.onAdPreloaded(entry.preloadId, responseInfo);
                        }
                    }

                    @Override
                    public void onFailed(LoadAdError error) {
                        boolean scheduleRetry;
                        synchronized (PreloadPool.this) {
                            if (entries.get(entry.preloadId) != entry) {
                                return;
                            }
                            entry.inFlight--;
                            scheduleRetry = !entry.retryScheduled;
                            entry.retryScheduled = true;
                        }
                        if (entry.callback != null) {
                            entry.callback.onAdFailedToPreload(entry.preloadId, error);
                        }
                        if (scheduleRetry) {
                            postDelayed(() -> {
                                synchronized (PreloadPool.this) {
                                    entry.retryScheduled = false;
                                }
                                fill(entry);
                            }, PRELOAD_RETRY_DELAY_MS);
                        }
                    }
                });
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The SDK rejects null arguments of its load methods with a NullPointerException. */
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    static <T> T lookup(Map<String, T> map, String adUnitId) {
        if (adUnitId != null && map.containsKey(adUnitId)) {
            return map.get(adUnitId);
        }
        return map.get(null);
    }

    private static StubAdServer.Failure take(Map<String, StubAdServer.Failure> map, String adUnitId) {
        StubAdServer.Failure failure = adUnitId == null ? null : map.get(adUnitId);
        if (failure == null || failure.remaining <= 0) {
            failure = map.get(null);
        }
        if (failure == null || failure.remaining <= 0) {
            return null;
        }
        failure.remaining--;
        return failure;
    }

    private static void increment(Map<String, Integer> map, String adUnitId) {
        Integer n = map.get(adUnitId);
        map.put(adUnitId, n == null ? 1 : n + 1);
    }
}
