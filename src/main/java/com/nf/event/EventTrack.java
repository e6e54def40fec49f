/*
 * Fixed set of channel keys. Each constant gets its own subscriber list in EventMgr, so a push on
 * one channel never reaches the listeners of another.
 */
package com.nf.event;

/**
 * The channels of the event bus. The game may name a channel by its string (JniService looks it
 * up with valueOf), so the constant names are part of the game-facing API.
 */
public enum EventTrack {
    /**
     * Enum.valueOf throws IllegalArgumentException for a name not listed here, so renaming a
     * constant breaks the game's string lookup.
     */
    AdmobMgr,
    AppLuck,
    BuglyEvent,
    BytePlusEvent,
    CocosActivity,
    DataTower,
    FBCrashlytics,
    FBPerformance,
    FirebaseEvent,
    GPGames,
    GameAnalytics,
    GooglePlayCore,
    InmobTrackMgr,
    LocalNotification,
    MaxMgr,
    MorePayMgr,
    OppoTrackMgr,
    ShuShuEvent,
    StarFavorSplash,
    TalkingData
}
