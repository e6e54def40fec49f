package com.gameanalytics.sdk;

/**
 * Stand-in for GameAnalytics' GAResourceFlowType (GameAnalytics is an analytics service that cannot be reached
 * here): whether a resource event gains (Source) or spends (Sink) a currency.
 */
public enum GAResourceFlowType {
    Source,
    Sink
}
