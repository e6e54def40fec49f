/*
 * Pairs fetched config with the epoch-millisecond time it was cached.
 */
package net.soltalin.sdk.adapter.internal

internal data class CacheEntry(
    val data: ConfigData,
    val timestamp: Long
) {
    fun isExpired(): Boolean {
        // Expires after 300,000 ms (5 minutes); an entry exactly 300,000 ms old still counts as
        // fresh.
        return System.currentTimeMillis() - timestamp > 5 * 60 * 1000L
    }
}
