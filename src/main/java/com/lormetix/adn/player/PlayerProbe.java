package com.lormetix.adn.player;

import com.lormetix.adn.app.AppInfoHolder;
import com.lormetix.adn.config.ConfigStore;
import com.lormetix.adn.info.AppInfo;
import com.lormetix.adn.util.Prefs;
import com.lormetix.adn.util.SdkVersion;

import java.lang.reflect.Field;

/**
 * Probes ExoPlayer availability at SDK level based on the value specified by {@link ConfigStore} (1 = ExoPlayer enabled).
 * Runtime failures caused by the player are recorded as failures.
 * When the accumulated failure count reaches the setting value, ExoPlayer is disabled and the disable is persisted
 * until the SDK or app version changes.
 *
 * @hide
 */
public abstract class PlayerProbe {

    /**
     * Reason why ExoPlayer is disabled. The code is persisted while a disable is active.
     */
    public enum DisableReason {

        NONE(0),
        SETTING_OFF(1),
        CLASS_NOT_FOUND(2),
        VERSION_MISMATCH(3),
        INIT_EXCEPTION(4),
        PLAYBACK_ERROR(5),
        ;

        public final int code;

        DisableReason(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Stays null until the first probe and then short-circuits isAvailable; the mark methods and
     * onPlaybackError can later force it to false for the rest of the process.
     */
    public static volatile Boolean available;

    public static volatile String libVersion = "unknown";

    public static volatile DisableReason disableReason = DisableReason.NONE;

    /**
     * Return whether ExoPlayer can be used in the current process.
     * On the first call, the ExoPlayer class is loaded and probed.
     *
     * @return false if the remote setting is off, or the class is missing, or a persistent disable exists
     */
    public static boolean isAvailable() {
        // The volatile read lets every call after the first skip the lock. The second read under
        // the lock stops two threads from both running probe().
        Boolean cached = available;
        if (cached != null) {
            return cached;
        }
        synchronized (PlayerProbe.class) {
            cached = available;
            if (cached != null) {
                return cached;
            }
            available = probe();
            return available;
        }
    }

    /**
     * Return the read ExoPlayer library version.
     * Returns {@code "unknown"} if it has not been probed yet or class lookup fails.
     */
    public static String getLibVersion() {
        return libVersion;
    }

    /**
     * Return the reason why ExoPlayer is disabled when {@link #isAvailable()} is false.
     * Returns {@link DisableReason#NONE} if not disabled or not probed yet.
     */
    public static DisableReason getDisableReason() {
        return disableReason;
    }

    /**
     * Disables ExoPlayer after a linkage failure and persists the disable.
     */
    public static void markClassNotFound(Throwable t) {
        // The in-memory flag is set before persisting, so this process stops using ExoPlayer even
        // when the write fails, because persistDisable swallows storage errors.
        available = Boolean.FALSE;
        persistDisable(disableReason = DisableReason.CLASS_NOT_FOUND);
    }

    /**
     * Disables ExoPlayer after any other player failure and persists the disable.
     */
    public static void markInitFailed(Throwable t) {
        available = Boolean.FALSE;
        persistDisable(disableReason = DisableReason.INIT_EXCEPTION);
    }

    /**
     * Notify an ExoPlayer runtime failure. Increments the persisted failure count.
     * When the value specified by ConfigStore is reached, marks ExoPlayer unavailable and persists the disable.
     *
     * @param what code reported by PlaybackException
     * @param pe   exception object returned by the callback, or null when unavailable
     */
    public static void onPlaybackError(int what, Throwable pe) {
        int count = incrementFailCount();
        int threshold = getFailThreshold();
        describeError(pe);
        // A threshold of 0 or below never disables. With the default of 20, the 20th recorded
        // failure disables. A count that failed to read comes back as 0, which never reaches a
        // positive threshold.
        if (threshold > 0 && count >= threshold) {
            available = Boolean.FALSE;
            disableReason = DisableReason.PLAYBACK_ERROR;
            persistDisable(disableReason);
        }
    }

    public static boolean probe() {
        // Checks run in a fixed order: the remote setting, then the persisted disable, then the
        // class lookup. SETTING_OFF and a missing class found here are not persisted, so they are
        // re-evaluated in each new process.
        if (!isRemoteEnabled()) {
            disableReason = DisableReason.SETTING_OFF;
            return false;
        }
        int reasonCode = getPersistedReasonCode();
        if (reasonCode > 0) {
            disableReason = reasonForCode(reasonCode);
            new StringBuilder("probe: persistently disabled, reason=").append(disableReason);
            return false;
        }
        try {
            // Passing false loads the class without running its static initializer. Any Throwable
            // counts as CLASS_NOT_FOUND.
            Class.forName("androidx.media3.exoplayer.ExoPlayer", false, PlayerProbe.class.getClassLoader());
        } catch (Throwable t) {
            disableReason = DisableReason.CLASS_NOT_FOUND;
            return false;
        }
        libVersion = readLibVersion();
        disableReason = DisableReason.NONE;
        return true;
    }

    /**
     * Returns the persisted disable reason code, or 0. Clears the persisted state when the SDK or app
     * version differs from the one stored with the disable.
     */
    public static int getPersistedReasonCode() {
        {
            try {
                int reasonCode = Prefs.getInt("adn_exo_disabled", 0);
                // A stored code of 0 or below means no disable is active.
                if (reasonCode <= 0) {
                    return 0;
                }
                String savedSdkVer = Prefs.getString("adn_exo_disabled_sdk_ver", null);
                String curSdkVer = SdkVersion.get();
                // A disable stored with no SDK version, or with a different one, is cleared
                // together with the failure count, so a new SDK version gets a fresh start.
                if (savedSdkVer == null || !savedSdkVer.equals(curSdkVer)) {
                    clearPersistedState();
                    return 0;
                }
                String curAppVer = getAppVersion();
                // When the current app version is unknown, this check is skipped and the SDK match
                // alone keeps the disable.
                if (curAppVer != null) {
                    String savedAppVer = Prefs.getString("adn_exo_disabled_app_ver", null);
                    if (savedAppVer == null || !savedAppVer.equals(curAppVer)) {
                        clearPersistedState();
                        return 0;
                    }
                }
                return reasonCode;
            } catch (Throwable e) {
                // Any storage failure reads as not disabled.
                return 0;
            }
        }
    }

    public static void persistDisable(DisableReason reason) {
        {
            try {
                // A null reason is stored as PLAYBACK_ERROR's code, so a stored code is always
                // above 0 and reads back as active.
                Prefs.putInt("adn_exo_disabled", (reason != null ? reason : DisableReason.PLAYBACK_ERROR).getCode());
                Prefs.putString("adn_exo_disabled_sdk_ver", SdkVersion.get());
                String ver = getAppVersion();
                if (ver != null) {
                    Prefs.putString("adn_exo_disabled_app_ver", ver);
                }
            } catch (Throwable e) {
            }
        }
    }

    public static void clearPersistedState() {
        {
            try {
                Prefs.remove("adn_exo_disabled");
                Prefs.remove("adn_exo_disabled_sdk_ver");
                Prefs.remove("adn_exo_disabled_app_ver");
                // The failure count is cleared too, so the threshold starts again from zero.
                Prefs.remove("adn_exo_fail_count");
            } catch (Throwable e) {
            }
        }
    }

    public static int incrementFailCount() {
        {
            try {
                int prev = Prefs.getInt("adn_exo_fail_count", 0);
                int next = prev + 1;
                Prefs.putInt("adn_exo_fail_count", next);
                return next;
            } catch (Throwable e) {
                return 0;
            }
        }
    }

    public static int getFailThreshold() {
        // The threshold is 20 unless the remote setting supplies another value.
        return ConfigStore.getInstance().getInt("eefrt", null, 20);
    }

    public static String readLibVersion() {
        String value = "unknown";
        {
            try {
                // The class is looked up reflectively, so when it is absent the version stays
                // "unknown" instead of failing.
                Class<?> infoCls = Class.forName("androidx.media3.common.MediaLibraryInfo", true,
                                                 PlayerProbe.class.getClassLoader());
                Field field = infoCls.getField("VERSION");
                Object version = field.get(null);
                value = version != null ? version.toString() : "unknown";
            } catch (Throwable ignored) {
            }

        }
        return value;
    }

    public static String getAppVersion() {
        try {
            AppInfoHolder holder = AppInfoHolder.getInstance();
            AppInfo info = holder == null ? null : holder.getAppInfo();
            if (info == null) {
                return null;
            }
            String ver = info.getVersion();
            // An empty version is treated as unknown. It is then never stored, and the app-version
            // check is skipped.
            return ver == null || ver.isEmpty() ? null : ver;
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isRemoteEnabled() {
        // Only the exact value 1 enables ExoPlayer. The default of 0 leaves it off.
        return ConfigStore.getInstance().getInt("eexop", null, 0) == 1;
    }

    public static DisableReason reasonForCode(int code) {
        for (DisableReason r : DisableReason.values()) {
            if (r.getCode() == code) {
                return r;
            }
        }
        // Codes with no matching reason map to PLAYBACK_ERROR, so a persisted code is never read
        // back as NONE.
        return DisableReason.PLAYBACK_ERROR;
    }

    public static String describeError(Throwable t) {
        if (t == null) {
            return "null";
        }
        String cls = t.getClass().getSimpleName();
        String msg = t.getMessage();
        return msg == null ? cls : cls + ": " + msg;
    }
}
