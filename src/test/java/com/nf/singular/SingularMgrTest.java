/*
 * Drives the Singular integration end to end through the sample game. startGame seeds
 * remote-config values and builds the activity. StubSingularServer then delivers attribution and
 * deep links, whose effects are checked in the game's lists, the UserAB user property, the events
 * pushed on the DataTower and ShuShuEvent tracks, and the stored attribution setting. adRevenue
 * feeds revenue through the "nf_singular" analytics adapter and reads back which amounts reached
 * the server. The ecpm thresholds and multipliers seeded by startGame decide what gets sent.
 */
package com.nf.singular;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nf.ad.data.AdRevenueData;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.model.NFDeepLinkData;
import com.nf.sample.SampleGameActivity;
import com.singular.sdk.StubSingularServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class SingularMgrTest {

    private static SampleGameActivity startGame(String emRevenue) {
        // Must be set before the activity is built, so the remote-config read during start-up sees
        // this em_revenue_new_value JSON.
        FirebaseRemoteConfig.setServerValues(Map.of("em_revenue_new_value", emRevenue));
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        // Advances the main looper by one second, so delayed start-up work runs before the test
        // asserts.
        ShadowLooper.idleMainLooper(1, SECONDS);
        return game;
    }

    private static String userAB() {
        return FirebaseAnalytics.userProperties().get(ParamValues.UserAB);
    }

    /** Ad revenue as the ad modules hand it to the "nf_singular" adapter (AdBase.trackAdRevenue). */
    private static List<Double> adRevenue(double... revenues) {
        for (double revenue : revenues) {
            // Each data object is recycled after use, so a fresh one is taken for every revenue
            // instead of reusing one across iterations.
            AdRevenueData data = AdRevenueData.Create();
            data.eventType = "AdRevenue";
            data.adPlatform = "AdMob";
            data.currency = "USD";
            data.revenue = revenue;
            data.adUnitId = "unit_rv";
            GameEntry.Adapter().analyticsBase("nf_singular").onEvent(data);
            data.Recycle();
        }
        List<Double> sent = new ArrayList<>();
        // Returns every AD_REVENUE amount the server has received so far, not only those from this
        // call.
        for (StubSingularServer.SentEvent event : StubSingularServer.getEvents()) {
            if (event.kind == StubSingularServer.Kind.AD_REVENUE) {
                sent.add(event.amount);
            }
        }
        return sent;
    }

    @Test
    public void attributionDeepLinksAndAdRevenueReachTheGameAndSingular() throws Exception {
        List<String> pushed = new ArrayList<>();
        for (EventTrack track : new EventTrack[]{EventTrack.DataTower, EventTrack.ShuShuEvent}) {
            // Subscribed before the game starts, so pushes made during start-up and on attribution
            // are captured; each entry reads "track/action/string".
            GameEntry.Event().subscribe(track, e -> pushed.add(track + "/" + e.mEventAction + "/" + e.getString()));
        }
        SampleGameActivity game = startGame("{\"ecpm_value1\":1.2}");
        assertEquals("sample_singular_key", StubSingularServer.getApiKey());
        assertTrue(StubSingularServer.hasLinkHandler());
        // A game listening for deep links marks its user "A".
        assertEquals("A", userAB());

        StubSingularServer.deliverAttribution(Map.of("network", "Facebook"));
        ShadowLooper.idleMainLooper();
        assertEquals("Facebook", game.attributions.get(0).mNetwork);
        // An attributed, non-organic network moves the user mark from "A" to "C".
        assertEquals("C", userAB());
        assertTrue(pushed.contains("DataTower/UserPropertiesOnceModelBase/{\"mNetwork\":\"Facebook\"}"));
        assertTrue(pushed.contains("ShuShuEvent/UserPropertiesNBundle/;bundle=Bundle[{UserAB=C}]"));
        CompletableFuture<String> stored = new CompletableFuture<>();
        // The lookup answers through a callback, so a future with a five-second wait carries the
        // stored value back to the test thread.
        GameEntry.Database().findSettingStringValue(ParamValues.UserAttribution, (key, row) -> stored.complete(row.stringValue));
        assertEquals("Facebook", stored.get(5, SECONDS));

        StubSingularServer.deliverDeepLink("game://level/3", "promo", true);
        ShadowLooper.idleMainLooper();
        NFDeepLinkData link = game.deepLinks.get(0);
        assertEquals("game://level/3", link.mDeeplink);
        assertEquals("promo", link.mPassthrough);
        assertTrue(link.mIsDeferred);
        // "B" (a resolved link) does not replace "C" (an attributed install).
        assertEquals("C", userAB());

        // Ad revenue is scaled by the remote ecpm_value1; none is no report.
        assertEquals(List.of(0.0024), adRevenue(0.002, 0));
        // Only one event was sent above: 0.002 scaled by 1.2 gives 0.0024, and the zero revenue
        // sent nothing. That event keeps the ad unit id as its ad_unit_id attribute.
        assertEquals("unit_rv", StubSingularServer.getEvents().get(0).attributes.getString("ad_unit_id"));
    }

    @Test
    public void organicInstallsStayUnattributedAndLowEcpmRevenueIsDropped() {
        SampleGameActivity game = startGame("{\"ecpm_value2\":1.5}");
        StubSingularServer.deliverAttribution(Map.of("network", "Organic"));
        ShadowLooper.idleMainLooper();
        assertEquals("Organic", game.attributions.get(0).mNetwork);
        // Organic attribution leaves the mark at "A". In the revenue check below, 0.001 and 0.0015
        // give 1.0 and 1.5 per mille, which are not above 1.5, so only 0.002 (2.0) is sent,
        // unscaled.
        assertEquals("A", userAB());

        // Below ecpm_value2 (revenue * 1000) nothing is sent; above it the revenue is sent as is.
        assertEquals(List.of(0.002), adRevenue(0.001, 0.0015, 0.002));
    }
}
