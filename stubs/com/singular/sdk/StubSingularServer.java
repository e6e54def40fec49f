package com.singular.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Singular stand-in's test control surface: it plays Singular's attribution servers. A test delivers the
 * device attribution or a deep link, which reach the handlers of the config given to Singular.init (posted on
 * the main thread; a delivery made before init, or before a config with that handler, waits for it). Every
 * event and revenue the app reports while the SDK runs is recorded here, in order. A fresh process starts with
 * nothing; reset() returns to that.
 */
public final class StubSingularServer {

    private static final String TAG = "Singular";

    /** What kind of report a recorded event is. */
    public enum Kind {
        /** Singular.event / Singular.eventJSON. */
        EVENT,
        /** Singular.revenue. */
        REVENUE,
        /** Singular.customRevenue. */
        CUSTOM_REVENUE,
        /** Singular.adRevenue. */
        AD_REVENUE
    }

    /** One report the app made. */
    public static final class SentEvent {
        public final Kind kind;
        /** Event name; null for REVENUE and AD_REVENUE. */
        public final String name;
        /** A copy of the event's JSON arguments or ad-revenue payload; null when there were none. */
        public final JSONObject attributes;
        /** Revenue currency; null for plain events. */
        public final String currency;
        /** Revenue amount; 0 for plain events. */
        public final double amount;
        /** The purchase object given with REVENUE / CUSTOM_REVENUE, as given. */
        public final Object purchase;

        SentEvent(Kind kind, String name, JSONObject attributes, String currency, double amount, Object purchase) {
            this.kind = kind;
            this.name = name;
            this.attributes = attributes;
            this.currency = currency;
            this.amount = amount;
            this.purchase = purchase;
        }
    }

    // All guarded by StubSingularServer.class.
    private static SingularConfig config;
    private static final List<SentEvent> events = new ArrayList<>();
    private static Map<String, Object> pendingAttribution;
    private static SingularLinkParams pendingDeepLink;

    private StubSingularServer() {
    }

    /** Forgets the running config, the recorded events and undelivered data. */
    public static synchronized void reset() {
        config = null;
        events.clear();
        pendingAttribution = null;
        pendingDeepLink = null;
    }

    /** The attribution servers answer this attribution (e.g. "network" -> "Organic"). */
    public static void deliverAttribution(Map<String, Object> attribution) {
        Map<String, Object> copy = new HashMap<>(attribution);
        SingularDeviceAttributionHandler handler;
        synchronized (StubSingularServer.class) {
            handler = config == null ? null : config.getDeviceAttributionHandler();
            if (handler == null) {
                pendingAttribution = copy;
                return;
            }
        }
        post(() -> handler.onDeviceAttributionInfoReceived(copy));
    }

    /** The servers resolve this deep link (deferred when it came from the install, not from an opened link). */
    public static void deliverDeepLink(String deeplink, String passthrough, boolean isDeferred) {
        SingularLinkParams params = new SingularLinkParams(deeplink, passthrough, isDeferred);
        SingularLinkHandler handler;
        synchronized (StubSingularServer.class) {
            handler = config == null ? null : config.getLinkHandler();
            if (handler == null) {
                pendingDeepLink = params;
                return;
            }
        }
        post(() -> handler.onResolved(params));
    }

    /** Every event and revenue recorded since the last reset, oldest first. */
    public static synchronized List<SentEvent> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    public static synchronized String getApiKey() {
        return config == null ? null : config.getApiKey();
    }

    public static synchronized boolean hasLinkHandler() {
        return config != null && config.getLinkHandler() != null;
    }

    // ------------------------------------------------------------------ used by Singular

    static boolean init(Context context, SingularConfig newConfig) {
        if (context == null || newConfig == null || isEmpty(newConfig.getApiKey()) || isEmpty(newConfig.getSecret())) {
            Log.e(TAG, "init: context, config, api key and secret are required");
            return false;
        }
        Map<String, Object> attribution = null;
        SingularLinkParams deepLink = null;
        SingularDeviceAttributionHandler attributionHandler = newConfig.getDeviceAttributionHandler();
        SingularLinkHandler linkHandler = newConfig.getLinkHandler();
        synchronized (StubSingularServer.class) {
            config = newConfig;
            if (attributionHandler != null && pendingAttribution != null) {
                attribution = pendingAttribution;
                pendingAttribution = null;
            }
            if (linkHandler != null && pendingDeepLink != null) {
                deepLink = pendingDeepLink;
                pendingDeepLink = null;
            }
        }
        if (attribution != null) {
            Map<String, Object> delivered = attribution;
            post(() -> attributionHandler.onDeviceAttributionInfoReceived(delivered));
        }
        if (deepLink != null) {
            SingularLinkParams delivered = deepLink;
            post(() -> linkHandler.onResolved(delivered));
        }
        return true;
    }

    static boolean record(Kind kind, String name, JSONObject args, String currency, double amount, Object purchase) {
        JSONObject copy = null;
        if (args != null) {
            try {
                copy = new JSONObject(args.toString());
            } catch (JSONException e) {
                Log.e(TAG, "unreadable event arguments", e);
                return false;
            }
        }
        if ((kind == Kind.EVENT || kind == Kind.CUSTOM_REVENUE) && isEmpty(name)) {
            Log.w(TAG, "event name is empty; not sent");
            return false;
        }
        synchronized (StubSingularServer.class) {
            if (config == null) {
                Log.w(TAG, "Singular is not initialized; " + kind + " " + name + " not sent");
                return false;
            }
            events.add(new SentEvent(kind, name, copy, currency, amount, purchase));
        }
        return true;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
