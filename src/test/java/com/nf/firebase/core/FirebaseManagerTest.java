/*
 * Checks the Firebase module end to end by starting the sample game against stubbed analytics and
 * remote config. Game calls, FBBase overloads and event-bus pushes become logged events and user
 * properties. Ad revenue is both sent per impression and summed into a threshold event. The remote
 * config fetch is retried a fixed number of times. Its keys are then split: some are routed to the
 * ad manager or to subscribers on the bus, and the rest go to the game; real-time updates pass on
 * only changed keys. Defaults fill any key the server lacks.
 */
package com.nf.firebase.core;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nf.ad.data.AdInfo;
import com.nf.analytics.FBBase;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.jni.JniService;
import com.nf.model.FBCData;
import com.nf.model.NFList;
import com.nf.sample.SampleGameActivity;
import com.nf.util.NFBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseManagerTest {

    /**
     * One second of fake time lets the startup messages run, including the module init and the
     * remote config fetch.
     */
    private static SampleGameActivity startGame() {
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, SECONDS);
        return game;
    }

    /**
     * Returns the params of the newest event with that name, or null if none was logged.
     */
    private static Bundle lastEvent(String name) {
        List<Bundle> found = FirebaseAnalytics.loggedEvents(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * Indexes a config batch by key; if a key repeats, the later entry wins.
     */
    private static Map<String, FBCData> byKey(NFList<FBCData> list) {
        Map<String, FBCData> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            map.put(list.getData(i).mKey, list.getData(i));
        }
        return map;
    }

    @Test
    public void gameEventsAndPropertiesReachAnalytics() throws Exception {
        FirebaseRemoteConfig.setServerValues(Map.of("coins_long", "25", "ratio_double", "0.5", "greeting", "hi"));
        startGame();
        assertSame(GameEntry.Adapter().getBase("nf_firebase"), GameEntry.FBBase());
        // These user properties are set during startup, before any game call.
        assertEquals("true", FirebaseAnalytics.userProperties().get("allow_personalized_ads"));
        assertEquals("GooglePlay", FirebaseAnalytics.userProperties().get("Channel"));

        // The game's track call and user property (JniService), the FBBase overloads and the bus.
        JniService.onTrack("level_start", "{\"TrackType\":1,\"level\":3}");
        JniService.onEventUserProperty("vip", "gold");
        Bundle plain = new Bundle();
        plain.putString("where", "shop");
        GameEntry.FBBase().onEvent("open_shop", plain);
        NFBundle bundle = NFBundle.Create("nf_name", "win");
        GameEntry.Event().pushTrackNBundle(EventTrack.FirebaseEvent, "level_end", bundle);
        GameEntry.Event().push(EventTrack.FirebaseEvent, "UserProperty", "tier", "3");
        NFBundle props = NFBundle.Create("UserAB", "B");
        GameEntry.Event().push(EventTrack.FirebaseEvent, "UserPropertiesNBundle", props);

        assertEquals(3, lastEvent("level_start").getInt("level"));
        assertEquals("shop", lastEvent("open_shop").getString("where"));
        assertEquals("win", lastEvent("level_end").getString("nf_name"));
        Map<String, String> properties = FirebaseAnalytics.userProperties();
        assertEquals("gold", properties.get("vip"));
        assertEquals("3", properties.get("tier"));
        assertEquals("B", properties.get("UserAB"));

        // Ad revenue: every impression is sent; small revenues add up until they reach 0.01.
        AdInfo ad = AdInfo.Create();
        ad.mAdPlatform = "max";
        ad.mRevenue = 0.004;
        // 0.004 alone is below 0.01, so no total event is sent yet.
        GameEntry.Event().push(EventTrack.FirebaseEvent, "LogEvent_AdInfo", ad);
        assertNull(lastEvent("Total_Ads_Revenue_001"));
        ad.mRevenue = 0.007;
        GameEntry.Event().push(EventTrack.FirebaseEvent, "LogEvent_AdInfo", ad);
        assertEquals(0.007, lastEvent("ad_impression").getDouble("value"), 1e-9);
        assertEquals("max", lastEvent("Ad_Impression_Revenue").getString("ad_platform"));
        // The running sum 0.004 + 0.007 = 0.011 reaches 0.01, so one total event carries 0.011,
        // while ad_impression carries only the latest 0.007.
        assertEquals(0.011, lastEvent("Total_Ads_Revenue_001").getDouble("value"), 1e-6);

        // Remote values, as any module reads them.
        assertEquals(25, FBBase.GetLongValue("coins_long"));
        assertEquals(0.5, FBBase.GetDouble("ratio_double"), 0);
        assertEquals("hi", FBBase.GetStrValue("greeting"));
    }

    @Test
    public void remoteConfigIsRetriedRoutedAndHandedToTheGame() {
        List<String> pushed = new ArrayList<>();
        for (EventTrack track : new EventTrack[]{EventTrack.AdmobMgr, EventTrack.MaxMgr, EventTrack.MorePayMgr}) {
            // Records track, action and first string argument for each push, to check which remote
            // keys are forwarded on the bus.
            GameEntry.Event().subscribe(track, e -> pushed.add(track + ":" + e.mEventAction + ":" + e.getString(1)));
        }
        Map<String, String> server = new HashMap<>();
        server.put("level_ad_json", "{\"Idx\":\"int_1\",\"AdType\":3,\"AdIdx\":\"1\",\"RefreshTime\":45,\"Status\":1}");
        server.put("bi_event_json", "{\"EventName\":\"Online\",\"Status\":1}");
        server.put("PAM_Ad_Mediation_android_unit", "{\"pam_rv_unit_Id\":\"rv\"}");
        server.put("mixJsonData", "mix");
        server.put("pay_platform_data", "pay");
        server.put("MoreGameList", "[]");
        server.put("coins_int", "5");
        FirebaseRemoteConfig.setServerValues(server);
        // Three failures before success: the fourth fetch is the one that returns the server's
        // values.
        FirebaseRemoteConfig.failNextFetches(3);
        SampleGameActivity game = startGame();

        // Three failed fetches are retried; the fourth brings the server's values.
        assertEquals(4, FirebaseRemoteConfig.serverFetchCount());
        // The game receives one batch for the initial fetch, not one per attempt.
        assertEquals(1, game.remoteConfig.size());
        Map<String, FBCData> heard = byKey(game.remoteConfig.get(0));
        FBCData coins = heard.get("coins_int");
        assertEquals("5", coins.mValue);
        assertEquals(FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, coins.mSource);
        // coins_int comes back as "5" with remote source and data type 1; app_update_long, absent
        // on the server, keeps its default source.
        assertEquals(1, coins.mDataType);
        assertEquals(FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, heard.get("app_update_long").mSource);
        assertEquals("pay", heard.get("pay_platform_data").mValue);
        // Routed keys are consumed by their modules and left out of the game's batch.
        for (String routed : new String[]{"level_ad_json", "bi_event_json", "PAM_Ad_Mediation_android_unit", "mixJsonData", "MoreGameList"}) {
            assertFalse(routed, heard.containsKey(routed));
        }
        // The level_ad_json row (AdType 3, AdIdx "1") is loaded into the ad manager with
        // RefreshTime 45.
        assertEquals(45, GameEntry.AdManager().getAdObjectByIdx(3, 1).mAdConfigData.RefreshTime);
        assertTrue(pushed.containsAll(List.of("AdmobMgr:remoteConfig:{\"pam_rv_unit_Id\":\"rv\"}", "MaxMgr:remoteConfig:mix", "MorePayMgr:remoteConfig:pay")));

        // A real-time update hands the game only the changed keys, once; ad rows load only once.
        server.put("coins_int", "7");
        server.put("level_ad_json", "{\"Idx\":\"int_1\",\"AdType\":3,\"AdIdx\":\"1\",\"RefreshTime\":90,\"Status\":1}");
        FirebaseRemoteConfig.publishServerUpdate(server);
        ShadowLooper.idleMainLooper();
        // Both coins_int and level_ad_json changed, but only coins_int reaches the game: a second
        // batch holding just "7".
        assertEquals(2, game.remoteConfig.size());
        NFList<FBCData> update = game.remoteConfig.get(1);
        assertEquals(1, update.size());
        assertEquals("7", update.getData(0).mValue);
        // The ad row keeps 45, not the updated 90, because ad rows load only on the first fetch.
        assertEquals(45, GameEntry.AdManager().getAdObjectByIdx(3, 1).mAdConfigData.RefreshTime);
    }

    @Test
    public void fetchGivesUpAfterFourAttemptsWithTheDefaults() {
        FirebaseRemoteConfig.setServerValues(Map.of("coins_int", "5"));
        // Five failures queued, but fetching stops after four attempts, so the server's value is
        // never seen.
        FirebaseRemoteConfig.failNextFetches(5);
        SampleGameActivity game = startGame();

        assertEquals(4, FirebaseRemoteConfig.serverFetchCount());
        assertEquals(1, game.remoteConfig.size());
        Map<String, FBCData> heard = byKey(game.remoteConfig.get(0));
        assertFalse(heard.containsKey("coins_int"));
        // InterstitialCd, which the server does not send, comes from the defaults as "300".
        assertEquals("300", heard.get("InterstitialCd").mValue);
        assertEquals(FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, heard.get("InterstitialCd").mSource);
    }
}
