/*
 * Drives AdmobMgr through the sample game in Robolectric, with StubAdServer answering every ad
 * request and counting loads, impressions and rewards per unit id. Each test launches the
 * activity, waits in awaitAds for MobileAds to initialize and the auto-started units to load, and
 * usually registers a GameListener. It then acts the way the game does, through JniService with
 * JSON ad requests, and checks the callbacks, views, analytics events and stored data that follow.
 * Remote config and StubAdServer behaviour must be set before launch when they affect how the
 * units start.
 */
package com.nf.admob;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson2.JSONObject;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.StubAdServer;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nf.ad.NFAdListener;
import com.nf.ad.data.AdInfo;
import com.nf.ad.data.AdRevenueData;
import com.nf.common.core.R;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.jni.JniService;
import com.nf.room.db.ad.DBAdEntity;
import com.nf.sample.SampleGameActivity;
import com.nf.singular.SingularMgr;
import com.nf.util.NFSetting;
import com.singular.sdk.StubSingularServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdsTest {
    /**
     * StubAdServer keys all its counters and failure settings by these unit ids, so the assertions
     * look the units up through these strings.
     */
    static final String SPLASH = "ca-app-pub-3940256099942544/9257395921";
    static final String BANNER = "ca-app-pub-3940256099942544/6300978111";
    static final String BANNER_TOP = "ca-app-pub-3940256099942544/9214589741";
    static final String NATIVE = "ca-app-pub-3940256099942544/2247696110";
    static final String INT = "ca-app-pub-3940256099942544/1033173712";
    static final String RV = "ca-app-pub-3940256099942544/5224354917";
    static final String RVI = "ca-app-pub-3940256099942544/5354046379";

    /** What the game hears: "type:status:place" of each status and reward callback. */
    static class GameListener extends NFAdListener {
        final List<String> status = new ArrayList<>();
        final List<String> rewards = new ArrayList<>();

        @Override
        public void onAdStatusListen(AdInfo data) {
            // A shown interstitial at int_level_end, for example, arrives as "3:15:int_level_end",
            // which is the form the tests compare against.
            status.add(data.mType + ":" + data.mStatus + ":" + data.mPlaceId);
        }

        @Override
        public void onVideoAdReward(AdInfo data) {
            // This list is filled both for granted rewards and for requests that could not show,
            // e.g. "4:1:rv_revive" and "4:2:rv_double_coins" in the rewarded test.
            rewards.add(data.mType + ":" + data.mStatus + ":" + data.mPlaceId);
        }
    }

    /** The sample game, started as the README says. */
    public static ActivityController<SampleGameActivity> launch() {
        // setup() drives the activity through create, start and resume, so the game's startup
        // code, including the ad SDK start, has run when this returns.
        return Robolectric.buildActivity(SampleGameActivity.class).setup();
    }

    /**
     * Waits for MobileAds.initialize (it runs on a thread of AdmobMgr's own), then lets the ad units
     * start (their Delay is up to 2 s) and load.
     */
    public static void awaitAds() {
        // The bound is wall-clock time because initialization completes on another thread, where
        // looper time does not advance. Each pass idles the main looper so callbacks posted back
        // from that thread can run, and the assertion ends the test instead of looping forever.
        long end = System.currentTimeMillis() + 10_000;
        while (!StubAdServer.isMobileAdsInitialized() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(StubAdServer.isMobileAdsInitialized());
        // Three seconds of looper time cover the longest unit Delay of 2 s plus the loads posted
        // once a unit starts.
        ShadowLooper.idleMainLooper(3, SECONDS);
    }

    static GameListener listen() {
        // The tests call this after awaitAds, so the listener records only callbacks caused by the
        // actions that follow.
        GameListener game = new GameListener();
        AdmobMgr.Init(game);
        return game;
    }

    static void idle() {
        // Runs only the tasks already due, without moving the looper clock; delayed retries and
        // cool-downs need idleMainLooper with a duration instead.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }


    @Test
    public void initCreatesTheAdUnitsAndStartsMobileAds() {
        launch();
        awaitAds();

        assertSame(AdmobMgr.getInstance(), GameEntry.Adapter().getAdBase("nf_ad"));
        assertSame(AdmobMgr.getInstance(), GameEntry.AdManager().getAdBase());
        // Keys are the ad type and index, e.g. "12_1" for the type-12 rewarded interstitial; types
        // 14, 16 and 17 have no key because other units serve them.
        assertEquals(Set.of("7_1", "2_1", "1_1", "8_1", "9_1", "3_1", "4_1", "12_1"), AdmobMgr.getInstance().getAdMap().keySet());
        // Units with AutoInt 1 start after their Delay and load; the rewarded interstitial
        // (AutoInt 0) waits for the game.
        assertEquals(1, StubAdServer.getLoadRequestCount(INT));
        assertEquals(1, StubAdServer.getLoadRequestCount(RV));
        assertEquals(0, StubAdServer.getLoadRequestCount(RVI));
        List<String> adEvents = new ArrayList<>();
        // Each Ad_Event bundle becomes "type/name", with an empty name when none was logged, so
        // "init/" matches the init event that carries no name.
        for (Bundle params : FirebaseAnalytics.loggedEvents(ParamValues.E_Ad_Event)) {
            adEvents.add(params.getString(ParamValues.d_str_type) + "/" + params.getString(ParamValues.d_str_name, ""));
        }
        assertTrue(adEvents.toString(), adEvents.containsAll(List.of("init/", ParamValues.D_Init_Success + "/",
                "Interstitial/" + ParamValues.D_Ad_Load, "Interstitial/" + ParamValues.D_Ad_Sdk_Load_Success)));
    }

    @Test
    public void loadRequestedBeforeTheAdsStartWaitsForTheUnits() {
        // The request arrives before the activity exists, and it is parked under the unit key
        // "12_1" until the units are created.
        JniService.OnLoadConfigAd("{\"mType\":12,\"mCpPlaceId\":\"rvi_bonus\"}");
        assertNotNull(GameEntry.AdManager().getLoadAdParam("12_1"));
        launch();
        awaitAds();

        // The rewarded interstitial (AutoInt 0) starts because the game asked for it.
        assertNull(GameEntry.AdManager().getLoadAdParam("12_1"));
        assertEquals(1, StubAdServer.getLoadRequestCount(RVI));
        assertTrue(JniService.CheckConfigAd("{\"mType\":12,\"mCpPlaceId\":\"rvi_bonus\"}"));
        // A broken request is logged and answered false.
        assertFalse(JniService.CheckConfigAd("{mType:"));
    }

    @Test
    public void checksFollowTheNewUserWindowRemotePlacementsAndRetries() {
        // new_user_int_double of 3600 sets a one-hour new-user window. int_ad_json places
        // int_remote under remote config with a RefreshTime of 5.
        FirebaseRemoteConfig.setServerValues(Map.of(
                "new_user_int_double", "3600",
                "int_ad_json", "[{\"AdType\":3,\"AdIdx\":\"1\",\"CpPlaceId\":\"int_remote\",\"RefreshTime\":5}]"));
        // Two failed loads with code 3. With the first load at 2 s, retry one waits 2^0 + 5 = 6 s
        // and runs at 8 s. Retry two waits 2^1 + 5 = 7 s and runs at 15 s. The 3 s of awaitAds
        // plus the steps of 4, 1 and 7 s land on either side of those times.
        StubAdServer.failNextLoads(INT, 2, 3, "No fill");
        launch();
        awaitAds();
        GameListener game = listen();

        // The load at 2 s fails; retries wait 2^n s plus the remote RefreshTime of 5 s.
        assertEquals(1, StubAdServer.getLoadRequestCount(INT));
        ShadowLooper.idleMainLooper(4, SECONDS);
        assertEquals(1, StubAdServer.getLoadRequestCount(INT));
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertEquals(2, StubAdServer.getLoadRequestCount(INT));
        ShadowLooper.idleMainLooper(7, SECONDS);
        assertEquals(3, StubAdServer.getLoadRequestCount(INT));

        // Loaded, but a new user sees no interstitial for an hour...
        assertFalse(JniService.checkAd(3, "int_level_end"));
        JniService.showAd(3, "int_level_end");
        // The blocked show does not reach the ad; the game gets a reward callback with status 2
        // instead.
        assertEquals(List.of("3:2:int_level_end"), game.rewards);
        // ...except at a placement that remote config governs.
        JniService.showAd(3, "int_remote");
        idle();
        assertEquals(1, StubAdServer.getImpressionCount(INT));
        assertTrue(game.status.contains("3:15:int_remote"));
    }

    @Test
    public void rewardedAdsReportTheRewardOrTheFailure() {
        launch();
        awaitAds();
        GameListener game = listen();

        String revive = "{\"mType\":4,\"mCpPlaceId\":\"rv_revive\"}";
        assertTrue(JniService.CheckConfigAd(revive));
        // One failure, so only the reload that follows the revive show fails, and the unit is
        // empty when rv_double_coins asks.
        StubAdServer.failNextLoads(RV, 1, 3, "No fill");
        JniService.ShowConfigAd(revive);
        idle();
        assertEquals(1, StubAdServer.getRewardCount(RV));
        // The reload failed: nothing to show now.
        JniService.ShowConfigAd("{\"mType\":4,\"mCpPlaceId\":\"rv_double_coins\"}");
        assertEquals(List.of("4:1:rv_revive", "4:2:rv_double_coins"), game.rewards);
        assertTrue(game.status.containsAll(List.of("4:18:rv_revive", "4:1:rv_revive", "4:2:rv_double_coins")));

        // The rewarded interstitial: loaded on the game's request; closed early, then not ready.
        game.rewards.clear();
        String bonus = "{\"mType\":12,\"mCpPlaceId\":\"rvi_bonus\"}";
        JniService.OnLoadConfigAd(bonus);
        idle();
        assertTrue(JniService.CheckConfigAd(bonus));
        // The user now closes the ad before the end. The first show reports status 4 with no
        // reward, and the second finds no ad ready and reports status 2.
        StubAdServer.setUserWatchesToEnd(RVI, false);
        JniService.ShowConfigAd(bonus);
        idle();
        JniService.ShowConfigAd(bonus);
        idle();
        assertEquals(List.of("12:4:rvi_bonus", "12:2:rvi_bonus"), game.rewards);
        assertEquals(0, StubAdServer.getRewardCount(RVI));
    }

    @Test
    public void interstitialShowsClosesTheSplashAndRestartsItsCooldown() {
        // For type 3, preload is switched on and cd_time sets a 60 s cool-down, which restarts
        // when the ad closes.
        FirebaseRemoteConfig.setServerValues(Map.of("ad_mediated_platform_data", "{\"3\":{\"preload\":1,\"cd_time\":60}}"));
        SampleGameActivity activity = launch().get();
        awaitAds();
        GameListener game = listen();
        // The splash image, shown again after the start, is closed by the interstitial.
        View splash = activity.findViewById(R.id.imageView);
        // After launch the splash image is visible again, so the interstitial's close is what
        // hides it.
        GameEntry.ActivityMgr().showSplash();
        idle();
        assertEquals(View.VISIBLE, splash.getVisibility());

        assertTrue(JniService.CheckConfigAd("{\"mType\":3,\"mCpPlaceId\":\"int_level_end\"}"));
        // The graphic interstitial (14) has no unit of its own: the interstitial serves it.
        JniService.ShowConfigAd("{\"mType\":14,\"mCpPlaceId\":\"int_level_end\"}");
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertEquals(1, StubAdServer.getImpressionCount(INT));
        assertEquals(List.of("3:18:int_level_end", "3:15:int_level_end"), game.status);
        assertEquals(View.GONE, splash.getVisibility());

        // The next ad arrives, but the 60 s cool-down has restarted with the close.
        ShadowLooper.idleMainLooper(12, SECONDS);
        // Two loads: the one at startup and the reload after this show. Yet the check below still
        // fails because of the cool-down.
        assertEquals(2, StubAdServer.getLoadRequestCount(INT));
        assertFalse(JniService.CheckConfigAd("{\"mType\":3,\"mCpPlaceId\":\"int_level_end\"}"));
    }

    @Test
    public void preloadModeShowsFromThePreloaderAndReportsTheShownAdsRevenue() {
        FirebaseRemoteConfig.setServerValues(Map.of("ad_mediated_platform_data", "{\"3\":{\"preload\":1},\"4\":{\"preload\":1}}"));
        // Revenue is given in micros: 20_000 / 1_000_000 = 0.02 and 30_000 / 1_000_000 = 0.03, the
        // values asserted on the revenue events.
        StubAdServer.setRevenue(INT, 20_000, "USD", 3);
        StubAdServer.setRevenue(RV, 30_000, "USD", 3);
        launch();
        GameListener game = new GameListener();
        // Unlike the other tests, the listener is registered before awaitAds, through the
        // two-argument Init with true.
        AdmobMgr.Init(game, true);
        awaitAds();

        assertTrue(JniService.checkAd(3, "int_level_end"));
        assertTrue(JniService.checkAd(4, "rv_revive"));
        // The preloaders' refills fail, so their buffers are empty while the ads show.
        StubAdServer.failNextLoads(null, 2, 3, "No fill");
        // Cleared so the list holds only the callbacks of these two shows, in the order they
        // happen.
        game.status.clear();
        JniService.showAd(3, "int_level_end");
        idle();
        JniService.showAd(4, "rv_revive");
        idle();
        assertEquals(List.of("3:18:int_level_end", "3:15:int_level_end", "4:18:rv_revive", "4:1:rv_revive"), game.status);
        List<Bundle> revenues = FirebaseAnalytics.loggedEvents(ParamValues.Ad_Impression_Revenue);
        // Index 0 is the interstitial's revenue because it was shown first, and index 1 is the
        // rewarded ad's.
        assertEquals(0.02, revenues.get(0).getDouble("value"), 1e-9);
        assertEquals(0.03, revenues.get(1).getDouble("value"), 1e-9);
    }

    @Test
    public void bannersAndNativeBannersGoInAndOutOfTheirContainers() {
        // The single NATIVE failure leaves the bottom native slot without an ad, which the later
        // assertions on the bottom container depend on.
        StubAdServer.failNextLoads(NATIVE, 1, 3, "No fill");
        SampleGameActivity activity = launch().get();
        awaitAds();
        ViewGroup bottom = activity.findViewById(R.id.banner_ad_container);
        ViewGroup bottomAd = activity.findViewById(R.id.banner_ad_container1);
        ViewGroup top = activity.findViewById(R.id.banner_ad_container_top);
        ViewGroup nativeTop = activity.findViewById(R.id.native_container_top);

        // The collapsible banners (16, 17) have no units: the bottom and top banners serve them.
        JniService.ShowConfigAd("{\"mType\":16,\"mCpPlaceId\":\"banner_home\"}");
        JniService.ShowConfigAd("{\"mType\":17,\"mCpPlaceId\":\"banner_home\"}");
        idle();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // A banner's AdView is added as the first child of banner_ad_container1, inside
        // banner_ad_container. Closing removes that child and hides the outer container.
        assertEquals(BANNER, ((AdView) bottomAd.getChildAt(0)).getAdUnitId());
        assertEquals(BANNER_TOP, ((AdView) top.getChildAt(0)).getAdUnitId());
        JniService.CloseConfigAd("{\"mType\":16,\"mCpPlaceId\":\"banner_home\"}");
        idle();
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(0, bottomAd.getChildCount());

        // The top native banner shows its ad; the bottom one failed to load, so the banner stands in.
        JniService.ShowConfigAd("{\"mType\":9,\"mCpPlaceId\":\"native_home\"}");
        JniService.ShowConfigAd("{\"mType\":8,\"mCpPlaceId\":\"native_home\"}");
        idle();
        TextView headline = ((NativeAdView) nativeTop.getChildAt(0)).findViewById(com.nf.admob.R.id.native_banner_headline);
        assertEquals("Stand-in native ad", headline.getText().toString());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // The bottom container is visible while ad_native_banner is gone, so the bottom slot is
        // held by the banner and not by a native view.
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.ad_native_banner)).getVisibility());
        JniService.CloseConfigAd("{\"mType\":9,\"mCpPlaceId\":\"native_home\"}");
        idle();
        assertEquals(View.GONE, nativeTop.getVisibility());
    }

    @Test
    public void adRevenueIsCountedAndHandedOn() {
        // In micros, 1_500_000 is 1.5 for the rewarded unit and 20_000 is 0.02 for the
        // interstitial.
        StubAdServer.setRevenue(RV, 1_500_000, "USD", 3);
        StubAdServer.setRevenue(INT, 20_000, "USD", 3);
        // Both units reload at impression (LoadingTiming 1), before their paid events arrive.
        JSONObject units = GameEntry.ConfigService().getConfig().getJSONObject("Admob");
        // The shared config is edited before launch, so the units read LoadingTiming 1 when they
        // are created.
        units.getJSONObject("lib_rv_unit_Id").put(ParamValues.LoadingTiming, 1);
        units.getJSONObject("lib_int_unit_Id").put(ParamValues.LoadingTiming, 1);
        launch();
        awaitAds();
        SingularMgr.Init();
        List<String> revenues = new ArrayList<>();
        // Collects each AdRevenueData handed to OppoTrackMgr as "format:revenue:unit".
        GameEntry.Event().subscribe(EventTrack.OppoTrackMgr, event -> {
            AdRevenueData data = (AdRevenueData) event.getObject(0);
            revenues.add(data.adFormat + ":" + data.revenue + ":" + data.adUnitId);
        });

        // mCustomJson is a JSON string nested in the request, hence the double escaping. Its level
        // of 7 reappears as the "level" parameter of nf_ad_impression.
        JniService.ShowConfigAd("{\"mType\":4,\"mCpPlaceId\":\"rv_revive\",\"mCustomJson\":\"{\\\"level\\\":7}\"}");
        idle();

        DBAdEntity stored = GameEntry.Database().getUserAdEntity(4);
        assertEquals(1.5, stored.totalRevenue, 1e-9);
        assertEquals(1, stored.mImpressionNum);
        assertEquals(1, stored.mVideoCompleteNum);
        assertEquals(1.5, FirebaseAnalytics.loggedEvents(ParamValues.Ad_Impression_Revenue).get(0).getDouble("value"), 1e-9);
        Bundle track = FirebaseAnalytics.loggedEvents("nf_ad_impression").get(0);
        assertEquals(7, track.getInt("level"));
        assertEquals(1, track.getInt("impression_num"));
        assertEquals(List.of("Rewarded:1.5:" + RV), revenues);
        // The last event sent to Singular is the ad revenue for this show, 1.5 as computed from
        // the micros.
        StubSingularServer.SentEvent sent = StubSingularServer.getEvents().get(StubSingularServer.getEvents().size() - 1);
        assertEquals(StubSingularServer.Kind.AD_REVENUE, sent.kind);
        assertEquals(1.5, sent.amount, 1e-9);

        // Each interstitial show counts once in the daily BI counter, at its paid event.
        for (int i = 0; i < 2; i++) {
            JniService.ShowConfigAd("{\"mType\":3,\"mCpPlaceId\":\"int_level_end\"}");
            // Fifteen seconds of looper time per round let the show, the close, the paid event and
            // the reload finish before the next show.
            ShadowLooper.idleMainLooper(15, SECONDS);
        }
        assertEquals(2, StubAdServer.getImpressionCount(INT));
        assertEquals(2L, NFSetting.GetLong("int_show_daily_"));
    }

    @Test
    public void remoteAdUnitsReplaceTheConfiguredOnes() {
        launch();
        // Remote config hands the PAM unit ids to AdmobMgr before the units start.
        GameEntry.Event().push(EventTrack.AdmobMgr, "remoteConfig", ParamValues.Remote_PAM_Ad_Mediation_android_unit,
                "{\"pam_int_unit_Id\":\"pam-int\",\"pam_rv_unit_Id\":\"pam-rv\"}");
        GameEntry.Event().push(EventTrack.AdmobMgr, "remoteConfig", "other_key", "{\"pam_b_unit_Id\":\"pam-banner\"}");
        awaitAds();

        assertEquals(1, StubAdServer.getLoadRequestCount("pam-int"));
        assertEquals(1, StubAdServer.getLoadRequestCount("pam-rv"));
        assertEquals(0, StubAdServer.getLoadRequestCount(INT) + StubAdServer.getLoadRequestCount(RV));
        assertEquals(1, StubAdServer.getLoadRequestCount(BANNER));
    }

    @Test
    public void adInspectorAndDebugViewAdRows() {
        SampleGameActivity activity = launch().get();
        awaitAds();
        // The inspector is made to fail with code 2. The test expects that failure to launch the
        // mediation test suite once.
        StubAdServer.setAdInspectorError(2, "Not in test mode");
        activity.showAdInspector(null);
        idle();
        assertEquals(1, StubAdServer.getAdInspectorOpenCount());
        assertEquals(1, StubAdServer.getMediationTestSuiteLaunchCount());

        GameEntry.ActivityMgr().showDebugView(true);
        ListView list = activity.findViewById(R.id.debugListView);
        ListAdapter rows = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            String title = ((TextView) row.findViewById(R.id.keyTextView)).getText().toString();
            titles.add(title);
            // The query button on "Ad DebugerView" opens the inspector a second time, and the one
            // on "AdPlace=rv_revive" shows the rewarded ad. These give the counts 2 and 1 below.
            if (title.equals("Ad DebugerView") || title.equals("AdPlace=rv_revive")) {
                row.findViewById(R.id.queryButton).performClick();
            }
        }
        assertTrue(titles.containsAll(List.of("AdPlace=rv_revive", "AdPlace=int_level_end", "AdPlace=4 mParamAd4_1")));
        idle();
        assertEquals(2, StubAdServer.getAdInspectorOpenCount());
        assertEquals(1, StubAdServer.getImpressionCount(RV));
    }
}
