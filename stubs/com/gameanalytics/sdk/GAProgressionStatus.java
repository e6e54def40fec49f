package com.gameanalytics.sdk;

/**
 * Stand-in for GameAnalytics' GAProgressionStatus (GameAnalytics is an analytics service that cannot be reached
 * here): the stage of a progression event.
 */
public enum GAProgressionStatus {
    Start,
    Complete,
    Fail
}
