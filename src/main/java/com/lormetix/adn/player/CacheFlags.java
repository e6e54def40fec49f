package com.lormetix.adn.player;

import com.lormetix.adn.config.RemoteConfig;

/**
 * Manages cache feature flags.
 *
 * <p>The flags are read once as a bitmask from the {@code odcepos} remote setting.
 * The default value is 0, so all flags are off unless the setting enables them.</p>
 *
 * @hide
 */
public abstract class CacheFlags {

    /**
     * The bit values are 1, 2, 4 and 8. For example, a setting of 3 enables cache write and
     * streaming.
     */
    private static final int CACHE_WRITE = 1;

    private static final int STREAMING = 1 << 1;

    private static final int SLICED = 1 << 2;

    private static final int BG = 1 << 3;

    /** Cached flags. {@code null} means not loaded yet. */
    public static Integer flags = null;

    /**
     * Return whether the background download flag (bit 3) is set.
     */
    public static boolean hasBackgroundFlag() {
        return (getFlags() & BG) != 0;
    }

    /**
     * Return whether the sliced download flag (bit 2) is set.
     */
    public static boolean hasSlicedFlag() {
        return (getFlags() & SLICED) != 0;
    }

    /**
     * Return whether the cache write flag (bit 0) is set.
     *
     * @return true to write the cache through a fragmented cache sink
     */
    public static boolean hasCacheWriteFlag() {
        return (getFlags() & CACHE_WRITE) != 0;
    }

    /**
     * Return whether the streaming flag (bit 1) is set.
     *
     * @return true to allow cancelling a running download for a source that is being played
     */
    public static boolean hasStreamingFlag() {
        return (getFlags() & STREAMING) != 0;
    }

    public static int getFlags() {
        {
            if (flags == null) {
                flags = RemoteConfig.getInt("odcepos", 0, null, null);
            }
            return flags;
        }
    }
}
