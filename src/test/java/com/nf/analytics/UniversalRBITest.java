/*
 * Exercises the RBI milestone events. The game starts with a seeded first-open time and stored
 * daily counters, game actions go through JniService and GameEntry.RBI(), and the automatic events
 * reaching Firebase and Singular are compared in order. firebase() keeps events whose only
 * parameter is nf_value, as "name=value". singular() keeps only the names of Singular EVENT
 * entries.
 */
package com.nf.analytics;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nf.ad.data.AdInfo;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.jni.JniService;
import com.nf.sample.SampleGameActivity;
import com.nf.util.NFSetting;
import com.singular.sdk.StubSingularServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UniversalRBITest {

    private static void startGame() {
        Robolectric.buildActivity(SampleGameActivity.class).setup();
        ShadowLooper.idleMainLooper(1, SECONDS);
    }

    /** The automatic events sent to Firebase (their one parameter is nf_value), as "name=nf_value". */
    private static List<String> firebase() {
        List<String> sent = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.loggedEvents()) {
            String value = event.getParams().getString(ParamValues.d_str_value);
            // Events without a string nf_value, such as the revenue events read through
            // getDouble("value"), and events with more parameters are left out.
            if (value != null && event.getParams().size() == 1) {
                sent.add(event.getName() + "=" + value);
            }
        }
        return sent;
    }

    private static List<String> singular() {
        List<String> sent = new ArrayList<>();
        for (StubSingularServer.SentEvent event : StubSingularServer.getEvents()) {
            if (event.kind == StubSingularServer.Kind.EVENT) {
                sent.add(event.name);
            }
        }
        return sent;
    }

    @Test
    public void milestonesFollowTheDayPlayAdsPurchasesAndRevenue() throws Exception {
        // First opened yesterday; yesterday's daily counters are still stored.
        Calendar yesterdayNoon = Calendar.getInstance();
        // Setting the hour to 0 and then subtracting 12 hours gives yesterday at noon. The minutes
        // and seconds of now are kept.
        yesterdayNoon.set(Calendar.HOUR_OF_DAY, 0);
        yesterdayNoon.add(Calendar.HOUR_OF_DAY, -12);
        NFSetting.SetLong(ParamValues.S_First_Open_Time, yesterdayNoon.getTimeInMillis());
        // Yesterday's interstitial count of 2 is still stored. After the day's reset, three shows
        // leave it at 3, as asserted at the end.
        NFSetting.SetLong("int_show_daily_", 2);
        NFSetting.SetLong("int_show_daily_idx", 1);
        // Read before the start, so the count is cached when the day's reset runs.
        GameEntry.UserMgr().getNoteCount("int_show_daily_");
        // The remote config replaces the lifelong online rule: an event after 0.01 minutes.
        FirebaseRemoteConfig.setServerValues(Map.of("bi_event_json",
                "{\"EventName\":\"Online\",\"EventKey\":\"online_\",\"Status\":1,\"TimeType\":100,\"Firebase\":[0.01]}"));
        startGame();

        // The online timer reports the time played since the start.
        long deadline = System.currentTimeMillis() + 5000;
        // The rule's threshold is 0.01 minutes, i.e. 0.6 s, reported as 600. Its timer runs on
        // real time, so this polls for up to 5 s instead of idling the looper.
        while (!firebase().contains("online_0m=600") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        GameEntry.RBI().onPause();

        JniService.onTrack("level_end", "{\"TrackType\":1,\"success\":true}");
        for (int i = 0; i < 3; i++) {
            GameEntry.RBI().intShow(2);
        }
        // Rewarded shows count only when their ecpm passes the rule's evaluator (#{ecpm} > 10).
        GameEntry.RBI().rvShow(5);
        for (int i = 0; i < 3; i++) {
            // rvShow(5) fails the ecpm > 10 check, so only the three calls with 20 count, passing
            // the 1n and 3n thresholds.
            GameEntry.RBI().rvShow(20);
        }
        GameEntry.RBI().purchase_success("coins_100");
        AdInfo ad = AdInfo.Create();
        ad.mAdPlatform = "admob";
        ad.mRevenue = 0.02;
        // The 0.02 of revenue passes the 0.01 Firebase threshold on its own, giving
        // Total_Ads_Revenue_001 with that value.
        GameEntry.Event().push(EventTrack.FirebaseEvent, "LogEvent_AdInfo", ad);

        assertEquals(List.of("retention_2d=2", "online_0m=600", "game_end_1n=1", "int_show_daily_3n=3",
                "rv_show_1n=1", "rv_show_3n=3", "purchase_success_times=coins_100"), firebase());
        assertEquals(List.of("rv_show_3n"), singular());
        FirebaseAnalytics.LoggedEvent revenue = FirebaseAnalytics.loggedEvents().get(FirebaseAnalytics.loggedEvents().size() - 1);
        assertEquals("Total_Ads_Revenue_001", revenue.getName());
        assertEquals(0.02, revenue.getParams().getDouble("value"), 1e-6);
        // With a Singular threshold too, each backend sums the revenue apart.
        GameEntry.UserMgr().checkRemoteConfig("{\"EventName\":\"Total_Ads_Revenue\",\"Status\":1,"
                + "\"TimeType\":103,\"Firebase\":[0.01],\"Singular\":[0.01]}");
        // Each 0.006 is below 0.01. The second brings Singular's new sum to 0.012, so only then is
        // the event sent there, and Firebase's last event carries 0.012 too.
        GameEntry.RBI().sendAdsRevenue(ParamValues.Total_Ads_Revenue, 0.006);
        assertEquals(List.of("rv_show_3n"), singular());
        GameEntry.RBI().sendAdsRevenue(ParamValues.Total_Ads_Revenue, 0.006);
        assertEquals(List.of("rv_show_3n", "Total_Ads_Revenue_001"), singular());
        revenue = FirebaseAnalytics.loggedEvents().get(FirebaseAnalytics.loggedEvents().size() - 1);
        assertEquals(0.012, revenue.getParams().getDouble("value"), 1e-6);
        assertEquals(3L, NFSetting.GetLong("int_show_daily_"));
        // First opened yesterday and started today, so two running days are counted.
        assertEquals(2L, NFSetting.GetLong(ParamValues.S_Running_Days));
    }

    @Test
    public void thresholdsFireOncePerBackendAndOnlyInsideTheNewUserWindow() throws Exception {
        long hour = 3600_000L;
        // 25 hours back puts the first open outside the 24-hour first-day window.
        NFSetting.SetLong(ParamValues.S_First_Open_Time, System.currentTimeMillis() - 25 * hour);
        startGame();
        int atStart = firebase().size();

        // Firebase [1, 5, 10] and Singular [5, 10] count apart; the first-day rule [3] is outside
        // its 24 hours and does not count.
        for (int i = 0; i < 11; i++) {
            // Eleven level ends pass Firebase's 1, 5 and 10 and Singular's 5 and 10. The eleventh
            // crosses no threshold.
            GameEntry.RBI().levelEnd();
        }
        assertEquals(List.of("game_end_1n=1", "game_end_5n=5", "game_end_10n=10"), firebase().subList(atStart, firebase().size()));
        assertEquals(List.of("game_end_5n", "game_end_10n"), singular());
        // 23 hours back moves the first open inside the window. Only the three level ends made
        // from here count, reaching the first-day threshold of 3.
        NFSetting.SetLong(ParamValues.S_First_Open_Time, System.currentTimeMillis() - 23 * hour);
        for (int i = 0; i < 3; i++) {
            GameEntry.RBI().levelEnd();
        }
        assertEquals("first_day_game_end_3n=3", firebase().get(atStart + 3));

        // A remote rule replaces the one with its EventKey; rules for unknown groups or switched off
        // are ignored. Ad time is counted in seconds.
        GameEntry.UserMgr().checkRemoteConfig("{\"EventName\":\"AdsTime\",\"EventKey\":\"ads_time_\",\"Status\":1,\"TimeType\":100,\"Firebase\":[0.001]}");
        // The switched-off rule is ignored, so the 0.001 threshold from the line before stays in
        // force.
        GameEntry.UserMgr().checkRemoteConfig("{\"EventName\":\"AdsTime\",\"EventKey\":\"ads_time_\",\"Status\":0,\"TimeType\":100,\"Firebase\":[9]}");
        GameEntry.UserMgr().checkRemoteConfig("{\"EventName\":\"Coins\",\"Status\":1,\"TimeType\":100,\"Firebase\":[1]}");
        assertEquals(null, GameEntry.UserMgr().getAnalyticsConfigMapList("Coins"));
        GameEntry.RBI().rvShow(0);
        // The 5 ms between rvShow and adClose are more than 0.001 s of ad time, so ads_time_0s
        // fires once.
        Thread.sleep(5);
        GameEntry.RBI().adClose();
        assertEquals(List.of("ads_time_0s=1"), firebase().subList(atStart + 4, firebase().size()));
    }
}
