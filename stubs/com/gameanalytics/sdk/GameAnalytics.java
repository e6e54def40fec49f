package com.gameanalytics.sdk;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for GameAnalytics' GameAnalytics entry point (GameAnalytics is an analytics service that cannot be
 * reached here): every configuration call and every design, progression and resource event is recorded in
 * StubGameAnalyticsServer, in order, for tests to read.
 */
public class GameAnalytics {

    private GameAnalytics() {
    }

    public static void setEnabledInfoLog(boolean enabled) {
        StubGameAnalyticsServer.setInfoLog(enabled);
    }

    public static void setEnabledVerboseLog(boolean enabled) {
        StubGameAnalyticsServer.setVerboseLog(enabled);
    }

    /**
     * The stub stores the build at any time; the real SDK expects configuration calls to come
     * before initialize.
     */
    public static void configureBuild(String build) {
        StubGameAnalyticsServer.setBuild(build);
    }

    public static void configureAvailableResourceCurrencies(String[] currencies) {
        StubGameAnalyticsServer.setResourceCurrencies(currencies);
    }

    public static void configureAvailableResourceItemTypes(String[] itemTypes) {
        StubGameAnalyticsServer.setResourceItemTypes(itemTypes);
    }

    public static void initialize(Activity activity, String gameKey, String secretKey) {
        StubGameAnalyticsServer.initialize(activity, gameKey, secretKey);
    }

    public static void addDesignEvent(String eventId) {
        StubGameAnalyticsServer.record(StubGameAnalyticsServer.Event.design(eventId, null));
    }

    public static void addDesignEvent(String eventId, Map<String, Object> customFields) {
        StubGameAnalyticsServer.record(StubGameAnalyticsServer.Event.design(eventId, customFields));
    }

    public static void addProgressionEvent(GAProgressionStatus progressionStatus, String progression01,
                                           String progression02, String progression03) {
        StubGameAnalyticsServer.record(StubGameAnalyticsServer.Event.progression(progressionStatus, progression01,
                progression02, progression03, null));
    }

    public static void addProgressionEvent(GAProgressionStatus progressionStatus, String progression01,
                                           String progression02, String progression03, double score) {
        StubGameAnalyticsServer.record(StubGameAnalyticsServer.Event.progression(progressionStatus, progression01,
                progression02, progression03, score));
    }

    /**
     * The stub records any currency and item type, whereas the real SDK rejects resource events
     * whose currency or item type was not configured beforehand.
     */
    public static void addResourceEvent(GAResourceFlowType flowType, String currency, float amount, String itemType,
                                        String itemId) {
        StubGameAnalyticsServer.record(StubGameAnalyticsServer.Event.resource(flowType, currency, amount, itemType,
                itemId));
    }
}
