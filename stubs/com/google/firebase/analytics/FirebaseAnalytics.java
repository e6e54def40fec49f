package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Analytics' FirebaseAnalytics (Google's analytics service cannot be
 * reached here). Nothing is sent anywhere: the single instance keeps every event it is given
 * (with a copy of its parameters), the user properties and the consent settings, and tests read
 * them back through the static control surface below ({@link #loggedEvents()},
 * {@link #userProperties()}, {@link #consentSettings()}, {@link #resetForTest()}). No test reads
 * the default event parameters or the collection flag, so the stand-in keeps neither.
 */
public final class FirebaseAnalytics {

    /** Event names used by the callers (values as documented by Firebase). */
    public static class Event {
        public static final String VIEW_ITEM = "view_item";
    }

    /** Parameter names used by the callers (values as documented by Firebase). */
    public static class Param {
        public static final String ITEM_NAME = "item_name";
        public static final String LEVEL_NAME = "level_name";
    }

    /** Consent types that setConsent accepts. */
    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE,
        AD_USER_DATA,
        AD_PERSONALIZATION
    }

    /** Consent states that setConsent accepts. */
    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    private static FirebaseAnalytics sInstance;

    private final List<LoggedEvent> mEvents = new ArrayList<>();
    private final Map<String, String> mUserProperties = new LinkedHashMap<>();
    private final Map<ConsentType, ConsentStatus> mConsent = new EnumMap<>(ConsentType.class);

    private FirebaseAnalytics() {
    }

    /** The single instance for this process. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        // The context is not read here, where Firebase uses it to set up collection.
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /** Keeps the event: its name and a copy of {@code params} (null stays null). */
    public void logEvent(String name, Bundle params) {
        synchronized (this) {
            // Names and parameters are kept unchecked; Firebase drops events whose names break its
            // rules, such as names longer than 40 characters.
            mEvents.add(new LoggedEvent(name, params != null ? new Bundle(params) : null));
        }
    }

    /** Sets a user property; a null value removes it. */
    public void setUserProperty(String name, String value) {
        // Lengths are not checked here, where Firebase limits property names to 24 characters and
        // values to 36.
        synchronized (this) {
            if (value == null) {
                mUserProperties.remove(name);
            } else {
                mUserProperties.put(name, value);
            }
        }
    }

    /** Turns collection on or off; events are kept either way. */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }

    /** Parameters for every later event; nothing here reads them, so they are not kept. */
    public void setDefaultEventParameters(Bundle parameters) {
    }

    /** Updates the consent state of the types in the map; other types keep their state. */
    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        synchronized (this) {
            for (Map.Entry<ConsentType, ConsentStatus> entry : consentSettings.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    mConsent.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /** One event kept by {@link #logEvent(String, Bundle)}. */
    public static final class LoggedEvent {
        private final String mName;
        private final Bundle mParams;

        LoggedEvent(String name, Bundle params) {
            mName = name;
            mParams = params;
        }

        public String getName() {
            return mName;
        }

        /** A copy of the parameters as given (null when the caller passed null). */
        public Bundle getParams() {
            return mParams;
        }
    }

    // ---- control surface for tests ----

    /** Test control: every event logged so far, oldest first (a copy; empty before getInstance). */
    public static List<LoggedEvent> loggedEvents() {
        FirebaseAnalytics instance = current();
        if (instance == null) {
            return Collections.emptyList();
        }
        synchronized (instance) {
            return new ArrayList<>(instance.mEvents);
        }
    }

    /** Test control: the parameters of every event logged under name, oldest first. */
    public static List<Bundle> loggedEvents(String name) {
        List<Bundle> found = new ArrayList<>();
        for (LoggedEvent event : loggedEvents()) {
            if (event.getName().equals(name)) {
                found.add(event.getParams());
            }
        }
        return found;
    }

    /** Test control: the current user properties (a copy). */
    public static Map<String, String> userProperties() {
        FirebaseAnalytics instance = current();
        if (instance == null) {
            return Collections.emptyMap();
        }
        synchronized (instance) {
            return new LinkedHashMap<>(instance.mUserProperties);
        }
    }

    /** Test control: the consent state set so far (a copy; types never set are absent). */
    public static Map<ConsentType, ConsentStatus> consentSettings() {
        FirebaseAnalytics instance = current();
        Map<ConsentType, ConsentStatus> copy = new EnumMap<>(ConsentType.class);
        if (instance != null) {
            synchronized (instance) {
                copy.putAll(instance.mConsent);
            }
        }
        return copy;
    }

    /** Test control: drops the instance and everything it kept. */
    public static synchronized void resetForTest() {
        sInstance = null;
    }

    private static synchronized FirebaseAnalytics current() {
        return sInstance;
    }
}
