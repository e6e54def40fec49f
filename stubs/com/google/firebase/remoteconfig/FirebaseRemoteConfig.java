/*
 * Defaults, fetched and active values, settings and the last fetch time live only in memory. The
 * "server" is the static map that tests set, so nothing survives a new process or resetForTest.
 * The real client fetches over the network and stores these on disk.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig (Google's config service cannot be
 * reached here). It keeps three sets of string values, as the real client does:
 * <ul>
 * <li>defaults, from the res/xml file given to {@link #setDefaultsAsync(int)}
 *     ({@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}, read
 *     with the app's XmlResourceParser) and applied at once;</li>
 * <li>fetched values: a fetch copies the "server" values, which a test sets with
 *     {@link #setServerValues(Map)} (empty until then);</li>
 * <li>active values: activate() makes the last fetched values active.</li>
 * </ul>
 * Getters answer from the active values, then the defaults, then the static defaults; getAll
 * tells each value's source (VALUE_SOURCE_REMOTE or VALUE_SOURCE_DEFAULT). A fetch within the minimum fetch interval of the last successful one
 * is answered from the values already fetched, without asking the server; the interval is 12
 * hours unless the settings change it, measured on SystemClock.elapsedRealtime().
 *
 * <p>All returned Tasks are real play-services Tasks. Fetch, activate and the settings/defaults
 * tasks complete later on the main looper; real-time listeners are also called there.
 *
 * <p>Control surface for tests: {@link #setServerValues(Map)}, {@link #failNextFetches(int)},
 * {@link #serverFetchCount()}, {@link #publishServerUpdate(Map)}, {@link #resetForTest()}.
 */
public class FirebaseRemoteConfig {
    /** Static default of getBoolean for a key with no usable value. */
    private static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;
    /** Static default of getDouble for a key with no usable value. */
    private static final double DEFAULT_VALUE_FOR_DOUBLE = 0.0;
    /** Static default of getLong for a key with no usable value. */
    private static final long DEFAULT_VALUE_FOR_LONG = 0L;
    /** Static default of getString for a key with no value. */
    private static final String DEFAULT_VALUE_FOR_STRING = "";

    /** The value comes from the defaults set by the app. */
    public static final int VALUE_SOURCE_DEFAULT = 1;
    /** The value comes from the server (fetched and activated). */
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final Set<String> TRUE_STRINGS = new HashSet<>(Arrays.asList("1", "true", "t", "yes", "y", "on"));
    private static final Set<String> FALSE_STRINGS = new HashSet<>(Arrays.asList("0", "false", "f", "no", "n", "off"));

    // The "server": what a fetch receives. It outlives the client instance.
    private static final Object SERVER_LOCK = new Object();
    private static Map<String, String> sServerValues = new LinkedHashMap<>();
    private static int sFetchFailuresLeft = 0;
    private static int sServerFetchCount = 0;

    private static FirebaseRemoteConfig sInstance;

    private FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> mDefaults = new LinkedHashMap<>();
    private Map<String, String> mActive = new LinkedHashMap<>();
    /** Values received by the last successful fetch; null before the first one. */
    private Map<String, String> mFetched = null;
    /** True when mFetched holds values that activate() has not made active yet. */
    private boolean mFetchedPending = false;
    /** elapsedRealtime of the last fetch that reached the server successfully; -1 for none. */
    private long mLastSuccessfulFetchAt = -1;
    private final List<ConfigUpdateListener> mListeners = new CopyOnWriteArrayList<>();

    private FirebaseRemoteConfig() {
    }

    /** The single instance for this process. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /** Applies the settings at once; the task completes on the main looper. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        if (settings == null) {
            throw new NullPointerException("settings");
        }
        synchronized (this) {
            mSettings = settings;
        }
        return completeLater(null, null);
    }

    /**
     * Replaces the defaults with the entries of the res/xml file {@code resourceId}, read through
     * the default FirebaseApp's Resources. The defaults apply at once; the task completes on the
     * main looper. When the file cannot be read, the defaults stay as they were and the task fails
     * with the cause.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed;
        try {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            parsed = parseDefaults(context, resourceId);
        } catch (Exception e) {
            return completeLater(null, e);
        }
        synchronized (this) {
            mDefaults = parsed;
        }
        return completeLater(null, null);
    }

    /**
     * Fetches the server values, honouring the minimum fetch interval of the current settings.
     * Completes on the main looper; fails with a FirebaseRemoteConfigException while
     * {@link #failNextFetches(int)} has failures left.
     */
    public Task<Void> fetch() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(() -> {
            long minimumIntervalMillis;
            synchronized (this) {
                minimumIntervalMillis = mSettings.minimumFetchIntervalInSeconds() * 1000L;
                long now = SystemClock.elapsedRealtime();
                // mLastSuccessfulFetchAt starts at -1 in each process, so the first fetch of a
                // process always reaches the server. The real client keeps its last fetch time on
                // disk, so its minimum interval also holds across restarts.
                if (mLastSuccessfulFetchAt >= 0 && now - mLastSuccessfulFetchAt < minimumIntervalMillis) {
                    // Throttled: answered from the values fetched before.
                    source.setResult(null);
                    return;
                }
            }
            FirebaseRemoteConfigException failure = fetchFromServer();
            if (failure != null) {
                source.setException(failure);
            } else {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    /**
     * Makes the last fetched values active. Completes on the main looper with true when this call
     * activated them, or false when there was nothing newly fetched to activate.
     */
    public Task<Boolean> activate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        post(() -> source.setResult(activateNow()));
        return source.getTask();
    }

    /** fetch() followed by activate(); the result is activate's. A failed fetch fails the task. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        fetch().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                source.setResult(activateNow());
            } else {
                source.setException(task.getException());
            }
        });
        return source.getTask();
    }

    /**
     * Registers a real-time listener. Updates come only from {@link #publishServerUpdate(Map)}.
     */
    public ConfigUpdateListenerRegistration addOnConfigUpdateListener(ConfigUpdateListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        mListeners.add(listener);
        // This registration has no remove(), so a listener stays until resetForTest. The real
        // registration's remove() stops further updates.
        return new ConfigUpdateListenerRegistration() {
        };
    }

    /** The active value, else the default value, else "". */
    public String getString(String key) {
        List<String> values = candidates(key);
        return values.isEmpty() ? DEFAULT_VALUE_FOR_STRING : values.get(0);
    }

    /**
     * The active value if it reads as a boolean, else the default value if it does, else false.
     * "1", "true", "t", "yes", "y", "on" read as true and "0", "false", "f", "no", "n", "off" as
     * false, ignoring case.
     */
    public boolean getBoolean(String key) {
        for (String value : candidates(key)) {
            String lower = value.toLowerCase(Locale.ROOT);
            if (TRUE_STRINGS.contains(lower)) {
                return true;
            }
            if (FALSE_STRINGS.contains(lower)) {
                return false;
            }
        }
        return DEFAULT_VALUE_FOR_BOOLEAN;
    }

    /** The active value if it parses as a long, else the default value if it does, else 0. */
    public long getLong(String key) {
        for (String value : candidates(key)) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException ignored) {
                // not a long: try the next source
            }
        }
        return DEFAULT_VALUE_FOR_LONG;
    }

    /** The active value if it parses as a double, else the default value if it does, else 0. */
    public double getDouble(String key) {
        for (String value : candidates(key)) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException ignored) {
                // not a double: try the next source
            }
        }
        return DEFAULT_VALUE_FOR_DOUBLE;
    }

    /** Every key of the active values and the defaults, each with its value and source. */
    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        synchronized (this) {
            for (Map.Entry<String, String> entry : mDefaults.entrySet()) {
                all.put(entry.getKey(), new Value(entry.getValue(), VALUE_SOURCE_DEFAULT));
            }
            for (Map.Entry<String, String> entry : mActive.entrySet()) {
                all.put(entry.getKey(), new Value(entry.getValue(), VALUE_SOURCE_REMOTE));
            }
        }
        return all;
    }

    // ---- internals ----

    /** The active value then the default value of {@code key}, those that exist, in that order. */
    private synchronized List<String> candidates(String key) {
        List<String> values = new ArrayList<>(2);
        if (mActive.containsKey(key)) {
            values.add(mActive.get(key));
        }
        if (mDefaults.containsKey(key)) {
            values.add(mDefaults.get(key));
        }
        return values;
    }

    /** One request to the server; null on success, else the failure. */
    private FirebaseRemoteConfigException fetchFromServer() {
        Map<String, String> received;
        synchronized (SERVER_LOCK) {
            sServerFetchCount++;
            if (sFetchFailuresLeft > 0) {
                sFetchFailuresLeft--;
                return new FirebaseRemoteConfigException("Fetch failed: the config server could not be reached"
                        + " (stand-in told to fail this fetch).");
            }
            received = new LinkedHashMap<>(sServerValues);
        }
        synchronized (this) {
            mFetched = received;
            mFetchedPending = true;
            mLastSuccessfulFetchAt = SystemClock.elapsedRealtime();
        }
        return null;
    }

    private synchronized boolean activateNow() {
        if (mFetched == null || !mFetchedPending) {
            return false;
        }
        mActive = new LinkedHashMap<>(mFetched);
        mFetchedPending = false;
        return true;
    }

    private static Map<String, String> parseDefaults(Context context, int resourceId) throws Exception {
        Map<String, String> defaults = new LinkedHashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            StringBuilder key = null;
            StringBuilder value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    } else if ("key".equals(tag)) {
                        key = new StringBuilder();
                    } else if ("value".equals(tag)) {
                        value = new StringBuilder();
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag) && key != null) {
                        key.append(parser.getText());
                    } else if ("value".equals(tag) && value != null) {
                        value.append(parser.getText());
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // An entry without a key, or without a value element, is skipped.
                    if ("entry".equals(parser.getName()) && key != null && key.length() > 0 && value != null) {
                        defaults.put(key.toString(), value.toString());
                    }
                    tag = null;
                }
                event = parser.next();
            }
        } finally {
            parser.close();
        }
        return defaults;
    }

    private static <T> Task<T> completeLater(T result, Exception failure) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            if (failure != null) {
                source.setException(failure);
            } else {
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A value with its source, as getAll returns it. */
    private static final class Value implements FirebaseRemoteConfigValue {
        private final String mValue;
        private final int mSource;

        Value(String value, int source) {
            mValue = value;
            mSource = source;
        }

        @Override
        public String asString() {
            return mValue;
        }

        @Override
        public int getSource() {
            return mSource;
        }
    }

    // ---- control surface for tests ----

    /**
     * Test control: the values the server hands to every later fetch (replacing the ones set
     * before). They reach getters only after a fetch and an activate.
     */
    public static void setServerValues(Map<String, String> values) {
        synchronized (SERVER_LOCK) {
            sServerValues = values != null ? new LinkedHashMap<>(values) : new LinkedHashMap<>();
        }
    }

    /**
     * Test control: the next {@code count} fetches that reach the server fail with a
     * FirebaseRemoteConfigException (a fetch answered from the cache within the minimum fetch
     * interval does not reach the server and does not use one up).
     */
    public static void failNextFetches(int count) {
        synchronized (SERVER_LOCK) {
            sFetchFailuresLeft = Math.max(0, count);
        }
    }

    /** Test control: how many fetches reached the server, failed ones included. */
    public static int serverFetchCount() {
        synchronized (SERVER_LOCK) {
            return sServerFetchCount;
        }
    }

    /**
     * Test control: the server publishes new values, as a console change does. They replace the
     * server values; then, when the client has real-time listeners, it fetches them at once
     * (ignoring the minimum fetch interval, as real-time updates do) and, on the main looper,
     * calls each listener's onUpdate with the keys whose fetched value differs from the active
     * one (added, removed or changed). No key differing means no call. The new values take
     * effect for getters after activate(). While {@link #failNextFetches(int)} has failures left,
     * the fetch uses one up and the listeners get onError instead.
     */
    public static void publishServerUpdate(Map<String, String> values) {
        setServerValues(values);
        FirebaseRemoteConfig instance;
        synchronized (FirebaseRemoteConfig.class) {
            instance = sInstance;
        }
        if (instance == null || instance.mListeners.isEmpty()) {
            return;
        }
        post(() -> {
            if (instance.mListeners.isEmpty()) {
                return;
            }
            FirebaseRemoteConfigException failure = instance.fetchFromServer();
            if (failure != null) {
                for (ConfigUpdateListener listener : instance.mListeners) {
                    listener.onError(failure);
                }
                return;
            }
            Set<String> changed = new LinkedHashSet<>();
            synchronized (instance) {
                Set<String> keys = new LinkedHashSet<>(instance.mFetched.keySet());
                keys.addAll(instance.mActive.keySet());
                for (String key : keys) {
                    if (!instance.mActive.containsKey(key) || !instance.mFetched.containsKey(key)
                            || !Objects.equals(instance.mActive.get(key), instance.mFetched.get(key))) {
                        changed.add(key);
                    }
                }
            }
            if (changed.isEmpty()) {
                return;
            }
            ConfigUpdate update = new ConfigUpdate(changed);
            for (ConfigUpdateListener listener : instance.mListeners) {
                listener.onUpdate(update);
            }
        });
    }

    /** Test control: drops the client instance (with its defaults, values and listeners) and the server state. */
    public static void resetForTest() {
        synchronized (FirebaseRemoteConfig.class) {
            sInstance = null;
        }
        synchronized (SERVER_LOCK) {
            sServerValues = new LinkedHashMap<>();
            sFetchFailuresLeft = 0;
            sServerFetchCount = 0;
        }
    }
}
