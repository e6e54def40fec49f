/*
 * Keeps what the package-private setters, initialize and record were given in static fields
 * guarded by the class lock, with every recorded event in order. Tests read this back through the
 * public getters, and reset() clears all of it.
 */
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The GameAnalytics stand-in's test control surface: what the app configured and every event it added, in
 * order. Each event notes whether initialize had already been called (the real SDK drops events added before
 * it). A fresh process starts with nothing; reset() returns to that.
 */
public final class StubGameAnalyticsServer {

    private static final String TAG = "GameAnalytics";

    public enum Kind {
        DESIGN,
        PROGRESSION,
        RESOURCE
    }

    /** One event call; the fields that do not belong to its kind are null (or 0). */
    public static final class Event {
        public final Kind kind;
        /** DESIGN: the event id. */
        public final String eventId;
        /** DESIGN: a copy of the custom fields, null when none were given. */
        public final Map<String, Object> customFields;
        /** PROGRESSION. */
        public final GAProgressionStatus progressionStatus;
        public final String progression01;
        public final String progression02;
        public final String progression03;
        /** PROGRESSION: the score, null when the call had none. */
        public final Double score;
        /** RESOURCE. */
        public final GAResourceFlowType flowType;
        public final String currency;
        public final float amount;
        public final String itemType;
        public final String itemId;
        /** Whether initialize had been called when the event was added. */
        public final boolean afterInitialize;

        private Event(Kind kind, String eventId, Map<String, Object> customFields,
                      GAProgressionStatus progressionStatus, String progression01, String progression02,
                      String progression03, Double score, GAResourceFlowType flowType, String currency, float amount,
                      String itemType, String itemId, boolean afterInitialize) {
            this.kind = kind;
            this.eventId = eventId;
            this.customFields = customFields;
            this.progressionStatus = progressionStatus;
            this.progression01 = progression01;
            this.progression02 = progression02;
            this.progression03 = progression03;
            this.score = score;
            this.flowType = flowType;
            this.currency = currency;
            this.amount = amount;
            this.itemType = itemType;
            this.itemId = itemId;
            this.afterInitialize = afterInitialize;
        }

        static Event design(String eventId, Map<String, Object> customFields) {
            Map<String, Object> copy = customFields == null
                    ? null : Collections.unmodifiableMap(new LinkedHashMap<>(customFields));
            return new Event(Kind.DESIGN, eventId, copy, null, null, null, null, null, null, null, 0, null, null,
                    false);
        }

        static Event progression(GAProgressionStatus status, String progression01, String progression02,
                                 String progression03, Double score) {
            return new Event(Kind.PROGRESSION, null, null, status, progression01, progression02, progression03,
                    score, null, null, 0, null, null, false);
        }

        static Event resource(GAResourceFlowType flowType, String currency, float amount, String itemType,
                              String itemId) {
            return new Event(Kind.RESOURCE, null, null, null, null, null, null, null, flowType, currency, amount,
                    itemType, itemId, false);
        }

        Event stamped(boolean initialized) {
            return new Event(kind, eventId, customFields, progressionStatus, progression01, progression02,
                    progression03, score, flowType, currency, amount, itemType, itemId, initialized);
        }

        @Override
        public String toString() {
            switch (kind) {
                case DESIGN:
                    return "Design{" + eventId + ", " + customFields + "}";
                case PROGRESSION:
                    return "Progression{" + progressionStatus + ", " + progression01 + ":" + progression02 + ":"
                            + progression03 + ", score=" + score + "}";
                default:
                    return "Resource{" + flowType + ", " + currency + " " + amount + ", " + itemType + ":" + itemId
                            + "}";
            }
        }
    }

    // All guarded by StubGameAnalyticsServer.class.
    private static boolean infoLog;
    private static boolean verboseLog;
    private static String build;
    private static List<String> resourceCurrencies = Collections.emptyList();
    private static List<String> resourceItemTypes = Collections.emptyList();
    private static boolean initialized;
    private static Activity activity;
    private static String gameKey;
    private static String secretKey;
    private static final List<Event> events = new ArrayList<>();

    private StubGameAnalyticsServer() {
    }

    public static synchronized void reset() {
        infoLog = false;
        verboseLog = false;
        build = null;
        resourceCurrencies = Collections.emptyList();
        resourceItemTypes = Collections.emptyList();
        initialized = false;
        activity = null;
        gameKey = null;
        secretKey = null;
        events.clear();
    }

    public static synchronized List<Event> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    public static synchronized String getBuild() {
        return build;
    }

    public static synchronized List<String> getResourceCurrencies() {
        return resourceCurrencies;
    }

    public static synchronized List<String> getResourceItemTypes() {
        return resourceItemTypes;
    }

    public static synchronized Activity getActivity() {
        return activity;
    }

    public static synchronized String getGameKey() {
        return gameKey;
    }

    public static synchronized String getSecretKey() {
        return secretKey;
    }

    // ------------------------------------------------------------------ used by GameAnalytics

    static synchronized void setInfoLog(boolean enabled) {
        infoLog = enabled;
    }

    static synchronized void setVerboseLog(boolean enabled) {
        verboseLog = enabled;
    }

    static synchronized void setBuild(String value) {
        build = value;
    }

    static synchronized void setResourceCurrencies(String[] values) {
        resourceCurrencies = values == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(Arrays.asList(values)));
    }

    static synchronized void setResourceItemTypes(String[] values) {
        resourceItemTypes = values == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(Arrays.asList(values)));
    }

    static synchronized void initialize(Activity value, String key, String secret) {
        activity = value;
        gameKey = key;
        secretKey = secret;
        initialized = true;
    }

    /**
     * Stamps and appends the event while holding the lock, then logs after releasing it. An event
     * added before initialize is always logged as a warning. Later events are logged only when
     * info or verbose logging was turned on.
     */
    static void record(Event event) {
        boolean wasInitialized;
        synchronized (StubGameAnalyticsServer.class) {
            wasInitialized = initialized;
            events.add(event.stamped(wasInitialized));
        }
        if (!wasInitialized) {
            Log.w(TAG, "event added before initialize: " + event);
        } else if (infoLog || verboseLog) {
            Log.i(TAG, "event: " + event);
        }
    }
}
