/*
 * Robolectric test of the app-open ad at launch and after a return from the background, counting
 * loads and impressions of one ad unit on StubAdServer. At launch the first ad shows and a new one
 * loads after it closes. A background stay longer than the configured 0.05 s then shows the
 * preloaded ad on return.
 */
package com.nf.activity;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.StubAdServer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nf.admob.AdmobAdsTest;
import com.nf.sample.SampleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    /**
     * The app-open unit whose impressions and load requests the stub server counts.
     */
    static final String SPLASH = "ca-app-pub-3940256099942544/9257395921";

    @Test
    public void appOpenAdAtLaunchAndOnReturnFromBackground() throws InterruptedException {
        // A return after 50 ms in the background counts.
        FirebaseRemoteConfig.setServerValues(Map.of("lock_screen_time_double", "0.05"));
        ActivityController<SampleGameActivity> game = AdmobAdsTest.launch();
        AdmobAdsTest.awaitAds();
        // At launch the app-open unit loads as it starts and its ad shows when it arrives.
        assertEquals(1, StubAdServer.getImpressionCount(SPLASH));
        // The next one loads after it closes.
        ShadowLooper.idleMainLooper(12, SECONDS);
        // Two load requests: the one at launch and the reload after the first ad closed.
        assertEquals(2, StubAdServer.getLoadRequestCount(SPLASH));

        // The player leaves; ProcessLifecycleOwner reports the pause 700 ms later.
        game.pause().stop();
        // One second of looper time passes the 700 ms delay, so the pause is reported before the
        // return.
        ShadowLooper.idleMainLooper(1, SECONDS);
        // 60 ms of real sleep is just over the 50 ms threshold, so this return counts as a return
        // from the background.
        Thread.sleep(60);
        game.start().resume();
        ShadowLooper.idleMainLooper(1, SECONDS);
        // The second impression comes from the ad that was loaded after the first one closed.
        assertEquals(2, StubAdServer.getImpressionCount(SPLASH));
        // The game's own return handling also ran, as its "sample" log line shows.
        assertTrue(ShadowLog.getLogsForTag("sample").stream().anyMatch(l -> l.msg.contains("back in the game")));
    }
}
