/*
 * Keeps up to 16 emptied Bundles in a lock-free queue, so any thread can take and return them.
 */
package com.nf.util;

import android.os.Bundle;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Reuses the Bundles of main-thread messages. Any Bundle may be recycled; it is emptied first, so
 * Obtain always returns an empty one.
 */
public final class BundlePool {
    /**
     * A bundle recycled while 16 are already pooled is cleared and left to the garbage collector.
     */
    private static final int MAX_SIZE = 16;
    private static final Queue<Bundle> sPool = new ConcurrentLinkedQueue<>();

    private BundlePool() {
    }

    public static Bundle Obtain() {
        Bundle bundle = sPool.poll();
        // An empty pool never blocks; it falls back to a new Bundle.
        return bundle != null ? bundle : new Bundle();
    }

    public static void Recycle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Clearing comes before the size check, so even a dropped bundle is emptied. A caller must
        // not read a bundle after recycling it.
        bundle.clear();
        if (sPool.size() < MAX_SIZE) {
            sPool.offer(bundle);
        }
    }
}
