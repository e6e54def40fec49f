/*
 * Serves config per ad unit from an in-memory cache and falls back to the network with retries. A
 * fresh cache entry is returned at once. Otherwise up to three fetches run, with waits of 1 s and
 * then 2 s between them, and the first success is cached with the current time. When all three
 * fail, an expired entry is returned if one exists, and null otherwise.
 */
package net.soltalin.sdk.adapter.internal

import android.content.Context

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.delay

import net.soltalin.sdk.adapter.SoltaLinAdapter

internal object ConfigRepository {
    private val configCache = ConcurrentHashMap<String, CacheEntry>()
    private val retryDelaysMs = longArrayOf(1000, 2000) // 1s, 2s

    suspend fun fetchConfigWithRetry(adUnitId: String, context: Context): ConfigData? {
        // Check cache first
        val cached = configCache[adUnitId]
        if (cached != null && !cached.isExpired()) {
            SoltaLinAdapter.logDebug("Cache HIT for adunit: $adUnitId")
            return cached.data
        }

        // Try to fetch with retry
        for (attempt in 0..2) {
            if (attempt > 0) {
                // Attempt 1 waits retryDelaysMs[0] = 1000 ms and attempt 2 waits 2000 ms, so a
                // full failure adds about 3 s on top of the three request times.
                delay(retryDelaysMs[attempt - 1])
                SoltaLinAdapter.logDebug("Retry attempt $attempt for adunit: $adUnitId")
            }

            val response = ConfigApi.fetchConfig(adUnitId, context)
            if (response.status == "success" && response.data != null) {
                configCache[adUnitId] = CacheEntry(response.data, System.currentTimeMillis())
                return response.data
            }
        }

        // If all retries failed, try to use expired cache as fallback
        if (cached != null) {
            SoltaLinAdapter.logDebug("Using expired cache for adunit: $adUnitId")
            return cached.data
        }

        SoltaLinAdapter.logDebug("Failed to get config for adunit: $adUnitId")
        return null
    }
}
