/*
 * Tests how the JniService calls onTrack, onTrackTimer, onUserProperty, onEventUserProperty and
 * onEventCount fan one game event out to Firebase Analytics, the game delegate and the tracking
 * modules on the event bus. record subscribes a listener to each listed track, and each push is
 * written as "track/action/args" into one shared list. A single ordered comparison then checks
 * both which tracks each call reaches and in what order. The Game subclass installs itself as the
 * delegate and keeps the onEventCount calls it hears.
 */
package com.nf.jni;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.sample.SampleGameActivity;
import com.nf.util.NFBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class JniServiceTrackTest {

    /** The game's side of the bridge: the events it is told about. */
    static class Game extends JniBase {
        final List<String> counted = new ArrayList<>();

        @Override
        public void onEventCount(String message, NFBundle param) {
            // A TreeMap sorts the keys, so bundle contents compare without depending on hash
            // order.
            counted.add(message + new TreeMap<>(param.getObjectMap()));
        }
    }

    private final List<String> pushed = new ArrayList<>();

    /** Stands in for the track modules this repository does not hold. */
    private void record(EventTrack... tracks) {
        for (EventTrack track : tracks) {
            // The lambda captures track, so one listener body serves every track and labels its
            // own lines.
            GameEntry.Event().subscribe(track, e -> {
                StringBuilder line = new StringBuilder(track + "/" + e.mEventAction);
                // Only the first three arguments are written, absent ones as null.
                for (int i = 0; i < 3; i++) {
                    Object arg = e.getObject(i);
                    // NFBundle arguments print as sorted maps; anything else prints as its
                    // toString, so JSON strings stay as text.
                    line.append('/').append(arg instanceof NFBundle ? new TreeMap<>(((NFBundle) arg).getObjectMap()) : arg);
                }
                // Trailing "/null" segments are stripped, so a push with two arguments reads like
                // "BytePlusEvent/LogEvent_NFBundle/tier/gold".
                pushed.add(line.toString().replaceAll("(/null)+$", ""));
            });
        }
    }


    @Test
    public void gameEventsReachFirebaseEveryTrackAndTheGame() throws Exception {
        Robolectric.buildActivity(SampleGameActivity.class).setup();
        ShadowLooper.idleMainLooper(1, SECONDS);
        Game game = new Game();
        // Setting the game as its own delegate sends JniService's delegate calls into counted.
        game.setDelegate(game);
        record(EventTrack.GameAnalytics, EventTrack.OppoTrackMgr, EventTrack.ShuShuEvent, EventTrack.DataTower,
                EventTrack.TalkingData, EventTrack.BytePlusEvent);

        // The expected list shows the routing: TrackType 7 goes to GameAnalytics, OppoTrackMgr,
        // ShuShuEvent and DataTower; 5 to GameAnalytics, TalkingData and BytePlusEvent; 6 to
        // GameAnalytics and BytePlusEvent; and 2 to GameAnalytics, ShuShuEvent and DataTower. The
        // TrackType key never appears in the forwarded data.
        JniService.onTrack("level_end", "{\"TrackType\":7,\"level\":3,\"success\":true}");
        JniService.onTrack("buy", "{\"TrackType\":5,\"item\":\"sword\"}");
        JniService.onTrack("tap", "{\"TrackType\":6}");
        JniService.onTrack("quest", "{\"TrackType\":2,\"id\":4}");
        // TrackTimerAction becomes the action argument and is removed from the JSON; the timer
        // goes to DataTower first, then ShuShuEvent.
        JniService.onTrackTimer("boss", "{\"TrackType\":2,\"TrackTimerAction\":\"start\",\"hp\":9}");
        // User properties are dropped until the game says they may be set.
        JniService.onUserProperty("userSet", "{\"vip\":1}");
        GameEntry.UserMgr().setPropertiesSet(true);
        // Each of the first four kinds reaches ShuShuEvent and DataTower; userOther produces no
        // line at all.
        for (String kind : new String[]{"userSet", "userSetOnce", "userAdd", "userPublic", "userOther"}) {
            JniService.onUserProperty(kind, "{\"vip\":2}");
        }
        JniService.onEventUserProperty("tier", "gold");
        // The raw JSON goes to ShuShuEvent and OppoTrackMgr. The delegate gets a bundle in which
        // success_bool became success and the ShuShu key is gone.
        JniService.onEventCount("level_end", "{\"ShuShu\":\"true\",\"success_bool\":\"true\",\"score\":\"9\"}");

        assertEquals(List.of(
                "GameAnalytics/EventNormal/level_end/{level=3, success=true}/{\"level\":3,\"success\":true}",
                "OppoTrackMgr/TrackJson/level_end/{\"level\":3,\"success\":true}",
                "ShuShuEvent/TrackJson/level_end/{\"level\":3,\"success\":true}",
                "DataTower/TrackJson/level_end/{\"level\":3,\"success\":true}",
                "GameAnalytics/EventNormal/buy/{item=sword}/{\"item\":\"sword\"}",
                "TalkingData/LogEvent_NFBundle/buy/{item=sword}",
                "BytePlusEvent/LogEvent_JSON/buy/{\"item\":\"sword\"}",
                "GameAnalytics/EventNormal/tap/{}/{}",
                "BytePlusEvent/LogEvent_JSON/tap/{}",
                "GameAnalytics/EventNormal/quest/{id=4}/{\"id\":4}",
                "ShuShuEvent/TrackJson/quest/{\"id\":4}",
                "DataTower/TrackJson/quest/{\"id\":4}",
                "DataTower/TrackTimerJson/start/boss/{\"hp\":9}",
                "ShuShuEvent/TrackTimerJson/start/boss/{\"hp\":9}",
                "ShuShuEvent/UserPropertiesJson/{\"vip\":2}",
                "DataTower/UserPropertiesJson/{\"vip\":2}",
                "ShuShuEvent/UserPropertiesOnceJson/{\"vip\":2}",
                "DataTower/UserPropertiesOnceJson/{\"vip\":2}",
                "ShuShuEvent/UserPropertiesAddJson/{\"vip\":2}",
                "DataTower/UserPropertiesAddJson/{\"vip\":2}",
                "ShuShuEvent/LogActionPublicEventJson/{\"vip\":2}",
                "DataTower/LogActionPublicEventJson/{\"vip\":2}",
                "BytePlusEvent/LogEvent_NFBundle/tier/gold",
                "ShuShuEvent/TrackJson/level_end/{\"ShuShu\":\"true\",\"success_bool\":\"true\",\"score\":\"9\"}",
                "OppoTrackMgr/TrackJson/level_end/{\"ShuShu\":\"true\",\"success_bool\":\"true\",\"score\":\"9\"}"), pushed);
        // The onTrack calls reach the delegate too, each with its JSON minus TrackType.
        assertEquals(List.of("level_end{level=3, success=true}", "buy{item=sword}", "tap{}", "quest{id=4}",
                "level_end{score=9, success=true}"), game.counted);

        // Types 1 and 7 reach Firebase; a won level also counts for the automatic game-end milestone.
        List<Bundle> levelEnds = FirebaseAnalytics.loggedEvents("level_end");
        assertEquals(3, levelEnds.get(0).getInt("level"));
        assertEquals("9", levelEnds.get(1).getString("score"));
        assertTrue(FirebaseAnalytics.loggedEvents("buy").isEmpty());
        assertEquals("1", FirebaseAnalytics.loggedEvents("game_end_1n").get(0).getString("nf_value"));
        assertEquals(2L, (long) GameEntry.UserMgr().getNoteCount("game_end_"));
        assertEquals("gold", FirebaseAnalytics.userProperties().get("tier"));
        // The vip values reached only the bus tracks, never the Firebase user properties.
        assertFalse(FirebaseAnalytics.userProperties().containsKey("vip"));
    }
}
