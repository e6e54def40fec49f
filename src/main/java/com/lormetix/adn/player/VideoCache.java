/*
 * Preloads video bytes into one shared SimpleCache, created lazily in a private app directory with
 * a 100 MiB least-recently-used evictor, by running a Media3 CacheWriter over an HTTP source.
 * downloadAsync runs downloadBlocking on BackgroundExecutor, and downloadBlocking reports to an
 * optional CacheListener. Cache entries are keyed by the URL string, so isFullyCached and
 * getCachedBytes look up the same keys the writer stores. activeWriters holds the running writer
 * for each URL, so a new download for that URL cancels the older one, and cancelDownload, called
 * when playback of a source begins, can stop it.
 */
package com.lormetix.adn.player;

import android.content.Context;
import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSink;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;
import androidx.media3.datasource.cache.ContentMetadata;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import com.lormetix.adn.managers.LormeTixAdSdk;
import com.lormetix.adn.thread.BackgroundExecutor;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 광고 영상 캐싱 제어 유틸리티입니다.
 *
 * <p>ExoPlayer의 {@link SimpleCache}를 사용하여 백그라운드에서 영상을 사전 다운로드합니다.
 * 캐시는 100MB까지 사용하며 LRU 방식으로 정리됩니다.</p>
 *
 * <h3>스레드 안전성</h3>
 * <p>{@link #obtainCache}는 이중 체크 락으로 싱글톤 보장.
 * {@link #downloadAsync}와 {@link #cancelDownload}는 {@link #activeWriters} ConcurrentHashMap으로
 * 동시성 문제 없이 작동.</p>
 *
 * @hide
 */
public abstract class VideoCache {

    /**
     * Callbacks run on the thread that runs downloadBlocking, which is a BackgroundExecutor thread
     * when started through downloadAsync.
     */
    public interface CacheListener {
        void onStart(String url);

        void onProgress(String url, long cached, long total);

        void onComplete(String url, long total, long downloaded, long elapsedMs);

        void onAlreadyCached(String url, long cached);

        void onError(String url, Exception e);

        /**
         * Takes the total before the cached count, while onComplete takes total, then downloaded
         * bytes, then time.
         */
        void onInterrupted(String url, long total, long cached, long elapsedMs);
    }

    /**
     * Holds at most one writer per URL: put replaces and cancels the earlier one.
     */
    public static final ConcurrentHashMap<String, CacheWriter> activeWriters = new ConcurrentHashMap<>();

    /**
     * Volatile so the unlocked first check in obtainCache sees a fully built instance.
     */
    public static volatile Cache cacheInstance;

    public static final Object lock = new Object();

    public static File getCacheDir() {
        Context context = LormeTixAdSdk.getInstance().getContext();
        return context.getDir("odc_vid_cac", Context.MODE_PRIVATE);
    }

    /**
     * A known content length is needed: with no length in the metadata this returns false even if
     * every byte is present.
     */
    public static boolean isFullyCached(String url) {
        Cache cache = obtainCache();
        if (cache == null) {
            return false;
        }
        if (cache.getCachedSpans(url).isEmpty()) {
            return false;
        }
        long contentLength = ContentMetadata.getContentLength(cache.getContentMetadata(url));
        if (contentLength != C.LENGTH_UNSET) {
            return cache.isCached(url, 0L, contentLength);
        }
        return false;
    }

    /**
     * If construction throws, the field stays null and the next call tries again.
     */
    public static Cache obtainCache() {
        if (cacheInstance == null) {
            synchronized (lock) {
                if (cacheInstance == null) {
                    try {
                        File cacheDir = getCacheDir();
                        Context context = LormeTixAdSdk.getInstance().getContext();
                        StandaloneDatabaseProvider databaseProvider = new StandaloneDatabaseProvider(context);
                        // 100L * 1024 * 1024 is 104,857,600 bytes; past that, the evictor drops
                        // the least recently used spans.
                        cacheInstance = new SimpleCache(cacheDir, new LeastRecentlyUsedCacheEvictor(
                                100L * 1024 * 1024),
                                                        databaseProvider);
                        cacheDir.getAbsolutePath();
                    } catch (Exception e) {
                        e.getMessage();
                        cacheInstance = null;
                    }
                }
            }
        }
        return cacheInstance;
    }

    /**
     * Returns -1 when the cache cannot be created; otherwise counts cached bytes from position 0
     * to the end of the content.
     */
    public static long getCachedBytes(String url) {
        Cache cache = obtainCache();
        if (cache == null) {
            return -1;
        }
        return cache.getCachedBytes(url, 0, C.LENGTH_UNSET);
    }

    /**
     * Downloads the range from 0 for bytes bytes; vbr is a bitrate in kbps that sets the fragment
     * size.
     */
    public static void downloadBlocking(String url, long bytes, long vbr, CacheListener listener) {
        long startTime = SystemClock.elapsedRealtime();
        try {
            Cache cache = obtainCache();
            if (cache == null) {
                if (listener != null) {
                    listener.onError(url, new IllegalStateException("Failed to initialize cache"));
                }
                return;
            }
            // Only bytes inside the requested range count; for example, with 2,000,000 requested
            // and 2,000,000 cached, onAlreadyCached fires and nothing is fetched.
            long preCachedBytes = cache.getCachedBytes(url, 0, bytes);
            boolean alreadyCached = preCachedBytes >= bytes;
            if (alreadyCached) {
                if (listener != null) {
                    listener.onAlreadyCached(url, preCachedBytes);
                }
                return;
            }
            if (listener != null) {
                listener.onStart(url);
            }
            CacheWriter writer = createCacheWriter(url, bytes, vbr, listener, cache);
            // Registering before cache() lets cancelDownload, or a newer call for the same URL,
            // cancel this writer while it blocks.
            CacheWriter prior = activeWriters.put(url, writer);
            if (prior != null) {
                prior.cancel();
            }
            try {
                writer.cache();
            } catch (InterruptedIOException ignore) {
                // A cancel surfaces as InterruptedIOException; the cached figure covers the whole
                // URL, not just the requested range.
                long backgroundTime = SystemClock.elapsedRealtime() - startTime;
                long cached = getCachedBytes(url);
                if (listener != null) {
                    listener.onInterrupted(url, bytes, cached, backgroundTime);
                }
                return;
            } finally {
                // The two-argument remove clears the entry only if it still maps to this writer,
                // so a newer writer for the URL stays registered.
                activeWriters.remove(url, writer);
            }
            long elapsedMs = SystemClock.elapsedRealtime() - startTime;
            // Estimated from the pre-check; for example, 5,000,000 requested with 1,200,000
            // already cached gives 3,800,000.
            long downloadedBytes = bytes - preCachedBytes;
            if (listener != null) {
                listener.onComplete(url, bytes, downloadedBytes, elapsedMs);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(url, e);
            }
        }
    }

    /**
     * Returns at once; the listener is called later from the executor thread.
     */
    public static void downloadAsync(String url, long bytes, long vbr, CacheListener listener) {
        BackgroundExecutor.executor.execute(() -> {
            try {
                downloadBlocking(url, bytes, vbr, listener);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError(url, e);
                }
            }
        });
    }

    public static void cancelDownload(String url) {
        if (!CacheFlags.hasStreamingFlag()) {
            return;
        }
        if (url == null) {
            return;
        }
        // Removing the entry first turns the writer's own cleanup into a no-op, and the cancel
        // ends its blocked cache() call through the onInterrupted path.
        CacheWriter writer = activeWriters.remove(url);
        if (writer == null) {
            return;
        }
        writer.cancel();
    }

    /**
     * vbr(kbps) 기준 초당 바이트 수를 16KB~1MB 범위로 제한한 캐시 조각 크기. vbr이 없으면 64KB.
     */
    public static long computeFragmentSize(long vbr) {
        // For example, vbr 800 gives 800 * 1000 / 8 = 100,000 bytes; vbr 64 gives 8,000, raised to
        // 16,384; vbr 10,000 gives 1,250,000, lowered to 1,048,576.
        if (vbr <= 0) {
            return 64 * 1024;
        }
        long bytesPerSecond = vbr * 1000 / 8;
        if (bytesPerSecond < 16 * 1024) {
            return 16 * 1024;
        }
        if (bytesPerSecond > 1024 * 1024) {
            return 1024 * 1024;
        }
        return bytesPerSecond;
    }

    public static CacheWriter createCacheWriter(String url, long bytes, long vbr, VideoCache.CacheListener listener,
            Cache cache) {
        long fragmentSize = computeFragmentSize(vbr);
        // Connect and read each time out after 10 seconds.
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory().setUserAgent("Acme-Preload")
                .setConnectTimeoutMs(10_000).setReadTimeoutMs(10_000);
        CacheDataSource.Factory cacheFactory = new CacheDataSource.Factory().setCache(cache)
                .setUpstreamDataSourceFactory(httpFactory);
        // Using the URL as the key makes the written spans match the lookups in isFullyCached and
        // getCachedBytes.
        DataSpec.Builder specBuilder = new DataSpec.Builder().setUri(url).setPosition(0).setLength(bytes).setKey(url);
        // Only with the cache-write flag does the writer use a sink with the bitrate-based
        // fragment size and allow fragmentation; otherwise the factory's default sink is used.
        if (CacheFlags.hasCacheWriteFlag()) {
            cacheFactory.setCacheWriteDataSinkFactory(
                    new CacheDataSink.Factory().setCache(cache).setFragmentSize(fragmentSize));
            specBuilder.setFlags(DataSpec.FLAG_ALLOW_CACHE_FRAGMENTATION);
        }
        CacheDataSource cacheDataSource = cacheFactory.createDataSource();
        return new CacheWriter(cacheDataSource, specBuilder.build(), null, new CacheWriter.ProgressListener() {

            // Kept per writer, so the 500 ms throttle applies to each download on its own.
            private long lastReportMs = 0;

            @Override
            public void onProgress(long requestLength, long bytesCached, long newBytesCached) {
                long now = SystemClock.elapsedRealtime();
                // Progress is reported at most once every 500 ms. Note that the listener's
                // onProgress receives the cached bytes before the total.
                if (now - lastReportMs < 500) {
                    return;
                }
                lastReportMs = now;
                if (listener != null) {
                    listener.onProgress(url, bytesCached, requestLength);
                }
            }
        });
    }
}
