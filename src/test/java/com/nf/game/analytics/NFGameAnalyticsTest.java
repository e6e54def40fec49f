/*
 * Checks that game progression, resource and design calls made through JniService reach
 * GameAnalytics, using a stub server that records its configuration and events. Startup passes the
 * keys, currencies, item types and build version. Each call is then mapped to a typed event: stage
 * names must match exactly, a first tier is required, and an unknown resource type is dropped.
 * Every recorded event must arrive after initialize.
 */
package com.nf.game.analytics;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gameanalytics.sdk.StubGameAnalyticsServer;
import com.nf.entry.GameEntry;
import com.nf.jni.JniService;
import com.nf.sample.SampleGameActivity;
import com.nf.util.AppInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NFGameAnalyticsTest {

    @Test
    public void progressionResourcesAndGameEventsReachGameAnalytics() throws Exception {
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        // One second of fake time lets the module initialize before the first event is sent.
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertSame(GameEntry.Adapter().getBase("nf_game_analytics"), GameEntry.GameAnalytics());
        assertSame(game, StubGameAnalyticsServer.getActivity());
        assertEquals("sample_ga_game_key", StubGameAnalyticsServer.getGameKey());
        assertEquals("sample_ga_secret", StubGameAnalyticsServer.getSecretKey());
        assertEquals(List.of("gold", "gems"), StubGameAnalyticsServer.getResourceCurrencies());
        assertEquals(List.of("shop", "level"), StubGameAnalyticsServer.getResourceItemTypes());
        // The build reported is the app's version name.
        assertEquals(AppInfoUtil.getVersionName(), StubGameAnalyticsServer.getBuild());

        // Null and empty tiers both render as an empty third part, as in "world1:level2:".
        JniService.OnProcessAction("start", "world1", "level2", null, 0);
        JniService.OnProcessAction("complete", "world1", "level2", "boss", 120);
        // The expected score is null for start and fail, even with 7 here; only complete carries
        // its score, 120.0.
        JniService.OnProcessAction("fail", "world1", "level3", "", 7);
        // Only the exact stage names count, and the first tier is required.
        JniService.OnProcessAction("Start", "world1", "level4", "", 0);
        JniService.OnProcessAction("start", null, "level4", "", 0);
        JniService.OnResourceAction(1, "gold", 50, "shop", "pack_s");
        JniService.OnResourceAction(2, "gems", 5, "level", "revive");
        // Resource type 3 maps to neither source nor sink, so it adds no event.
        JniService.OnResourceAction(3, "gold", 1, "shop", "unknown_flow");
        // TrackType 2 sends a design event with the JSON fields as a map; an empty JSON string
        // gives null fields.
        JniService.onTrack("level_start", "{\"TrackType\":2,\"level\":3}");
        JniService.onTrack("tap", "");

        List<String> events = new ArrayList<>();
        for (StubGameAnalyticsServer.Event event : StubGameAnalyticsServer.getEvents()) {
            // Every recorded event must have come after initialize, or this assert fails.
            assertTrue(event.afterInitialize);
            events.add(event.toString());
        }
        assertEquals(List.of(
                "Progression{Start, world1:level2:, score=null}",
                "Progression{Complete, world1:level2:boss, score=120.0}",
                "Progression{Fail, world1:level3:, score=null}",
                "Resource{Source, gold 50.0, shop:pack_s}",
                "Resource{Sink, gems 5.0, level:revive}",
                "Design{level_start, {level=3}}",
                "Design{tap, null}"), events);
    }
}
