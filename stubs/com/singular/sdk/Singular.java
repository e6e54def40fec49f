/*
 * Reports are checked and stored on the calling thread and never reach Singular's servers, unlike
 * the real SDK, which sends them over the network.
 */
package com.singular.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for Singular's Singular entry point (Singular is an attribution service that cannot be reached here):
 * init keeps the config, whose handlers then receive the attribution and deep links a test delivers through
 * StubSingularServer; the events and revenue the app reports are recorded there for tests to read. As with the
 * real SDK, nothing is reported before init. Tracking is never stopped here (the SDK only resumes it), so it is
 * never reported as stopped.
 */
public class Singular {

    private Singular() {
    }

    /** Starts the SDK with this config; false (and nothing kept) when the context, config or keys are missing. */
    public static boolean init(Context context, SingularConfig config) {
        return StubSingularServer.init(context, config);
    }

    public static boolean isAllTrackingStopped() {
        return false;
    }

    public static void resumeAllTracking() {
    }

    public static boolean event(String name) {
        return StubSingularServer.record(StubSingularServer.Kind.EVENT, name, null, null, 0, null);
    }

    public static boolean eventJSON(String name, JSONObject args) {
        return StubSingularServer.record(StubSingularServer.Kind.EVENT, name, args, null, 0, null);
    }

    /** In-app purchase revenue; the purchase object (e.g. a Play Billing Purchase) is kept as given. */
    public static boolean revenue(String currency, double amount, Object purchase) {
        return StubSingularServer.record(StubSingularServer.Kind.REVENUE, null, null, currency, amount, purchase);
    }

    /** Revenue reported under the app's own event name. */
    public static boolean customRevenue(String eventName, String currency, double amount, Object purchase) {
        return StubSingularServer.record(StubSingularServer.Kind.CUSTOM_REVENUE, eventName, null, currency, amount,
                purchase);
    }

    /** Ad revenue; the payload is copied when called, so the caller may clear and reuse its object. */
    public static void adRevenue(SingularAdData adData) {
        if (adData == null) {
            return;
        }
        StubSingularServer.record(StubSingularServer.Kind.AD_REVENUE, null, adData,
                adData.optString("ad_currency", null), adData.optDouble("ad_revenue", 0), null);
    }
}
