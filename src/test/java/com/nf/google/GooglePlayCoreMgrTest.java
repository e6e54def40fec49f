/*
 * Robolectric tests that start the sample game activity, run its main looper, and then drive the
 * Google Play Core features. The inputs are remote config values, JNI custom methods and pushes on
 * the GooglePlayCore event track. Every test begins with startGame, which idles the looper for
 * three seconds so that the delayed module load has finished before anything is pushed. Results
 * are read back from the Play Store fakes, the saved setting app_update_long_state, the latest
 * dialog, and the nf_google_play_core analytics events that playCoreEvents collects in order.
 */
package com.nf.google;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nf.common.core.R;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.jni.JniService;
import com.nf.sample.SampleGameActivity;
import com.nf.util.NFSetting;
import com.nf.util.debug.NFDebug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayCoreMgrTest {

    /**
     * No Play Store is installed here, so the real AppUpdateManager answers "Play Store not found".
     * The library's own FakeAppUpdateManager plays the store that has an update.
     */
    @Implements(AppUpdateManagerFactory.class)
    public static class PlayStoreWithUpdate {
        /**
         * The test sets this static field before startGame, because create is called while the
         * module loads; if it is left unset, create returns null.
         */
        static FakeAppUpdateManager store;

        @Implementation
        public static AppUpdateManager create(Context context) {
            // Every create call returns this same instance, so the test and the module share one
            // fake, and checks on its dialog state see what the module did.
            return store;
        }
    }

    private static SampleGameActivity startGame() {
        // setup takes the activity through create, start and resume, so the SDK's start-up work is
        // queued before the looper is idled.
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        // Message 6100 loads the Play Core module after 3 s.
        ShadowLooper.idleMainLooper(3, SECONDS);
        return game;
    }

    /** The nf_value of every "nf_google_play_core" event, oldest first. */
    private static List<String> playCoreEvents() {
        List<String> values = new ArrayList<>();
        for (Bundle params : FirebaseAnalytics.loggedEvents("nf_google_play_core")) {
            // Events logged with only nf_name fall back to that value, so both kinds land in one
            // ordered list that a single equality check can compare.
            values.add(params.getString("nf_value", params.getString("nf_name")));
        }
        return values;
    }

    @Test
    public void remoteValue3ShowsTheCustomUpgradeAlert() {
        // Mode 3 reads its dialog text from the app_update_info JSON; the title in that JSON is
        // what the last assertion reads from the dialog.
        FirebaseRemoteConfig.setServerValues(Map.of("app_update_long", "3", "app_update_info",
                "{\"title\":\"New version\",\"content\":\"Please update\",\"forceUpdate\":true,\"url\":\"https://example.com/app\"}"));
        startGame();

        // The alert itself (buttons, url) is UpgradeAlertTest's.
        Dialog alert = ShadowDialog.getLatestDialog();
        // The alert appears from startGame's idling alone; this mode needs no event push.
        assertTrue(alert.isShowing());
        assertEquals("New version", ((TextView) alert.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    @Config(shadows = PlayStoreWithUpdate.class)
    public void remoteValue1Or2StartsThePlayUpdateAndHearsItsResult() {
        PlayStoreWithUpdate.store = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
        // The fake now reports an update with available version code 200, so the module's
        // availability check passes and it launches a flow.
        PlayStoreWithUpdate.store.setUpdateAvailable(200);
        FirebaseRemoteConfig.setServerValues(Map.of("app_update_long", "1"));
        SampleGameActivity game = startGame();

        // 1: the flexible flow. The user declines it, and Play returns the flow's request code.
        assertTrue(PlayStoreWithUpdate.store.isConfirmationDialogVisible());
        // The setting records which flow was started, 1 for flexible here, and the module reads it
        // later to decide what to offer again.
        assertEquals(1, NFSetting.GetInt("app_update_long_state"));
        PlayStoreWithUpdate.store.userRejectsUpdate();
        // The module hears the outcome through the activity's onActivityResult, so the result must
        // carry the same request code the flow was started with.
        shadowOf(game).callOnActivityResult(99007, Activity.RESULT_CANCELED, null);
        // A declined flexible update is not offered again.
        GameEntry.Event().push(EventTrack.GooglePlayCore, "appUpdate");
        ShadowLooper.idleMainLooper();
        // Pushing appUpdate again after the cancelled flexible flow opens no new confirmation
        // dialog.
        assertFalse(PlayStoreWithUpdate.store.isConfirmationDialogVisible());

        // 2: the immediate flow is still offered, here asked for inside an "Empty" event's JSON;
        // an accepted update clears the state.
        FirebaseRemoteConfig.publishServerUpdate(Map.of("app_update_long", "2"));
        ShadowLooper.idleMainLooper();
        GameEntry.Event().push(EventTrack.GooglePlayCore, "Empty", "{\"executeName\":\"appUpdate\"}");
        ShadowLooper.idleMainLooper();
        assertTrue(PlayStoreWithUpdate.store.isImmediateFlowVisible());
        // RESULT_OK for the immediate flow resets the stored state to 0.
        shadowOf(game).callOnActivityResult(99007, Activity.RESULT_OK, null);
        assertEquals(0, NFSetting.GetInt("app_update_long_state"));
    }

    @Test
    public void gotoReviewRunsThePlayReviewFlow() {
        // The sample is a debug build, so the review runs on Play's FakeReviewManager.
        startGame();
        // The GotoReview custom method reaches the same review path as the event push; idling lets
        // the review tasks complete.
        JniService.customMethod("GotoReview", "");
        ShadowLooper.idleMainLooper();
        // Exactly one event is expected, so a successful review must not also log any fallback.
        assertEquals(List.of("launch_review_success"), playCoreEvents());
    }

    @Test
    public void reviewWithoutPlayStoreFallsBackToAMarketOrTheBrowser() {
        SampleGameActivity game = startGame();
        // With debug off, the review no longer uses the fake review manager. It fails because no
        // Play Store is present, and that failure exercises the fallback chain.
        NFDebug.SetDebug(false);
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which decides whether each market or browser attempt fails or succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(game.getPackageManager());
        // Handlers are added one at a time and kept: browser, then another market app, then the
        // Play Store package. The expected events show the Play Store package is preferred over
        // any market app, and any market app over the browser.
        String[][] handlers = {{"com.android.browser", "https"}, {"com.other.market", "market"}, {"com.android.vending", "market"}};
        // Pass 0, with no handler installed, logs a review failure followed by a market failure.
        List<String> expected = new ArrayList<>(List.of("launch_review_fail", "launch_market_fail"));
        // Review once with nothing to open the listing, then once more after each handler appears.
        for (int i = 0; i <= handlers.length; i++) {
            if (i > 0) {
                ComponentName handler = new ComponentName(handlers[i - 1][0], "Main");
                IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                filter.addDataScheme(handlers[i - 1][1]);
                packages.addActivityIfNotPresent(handler);
                packages.addIntentFilterForActivity(handler, filter);
                expected.add("launch_review_fail");
                // Pass i expects the i-th suffix; for example, i = 3 adds com.android.vending and
                // expects launch_market_success_market_app.
                expected.add("launch_market_success_" + new String[]{"browser", "any_market", "market_app"}[i - 1]);
            }
            // The game may name the action inside an "Empty" event's JSON.
            GameEntry.Event().push(EventTrack.GooglePlayCore, "Empty", "{\"executeName\":\"GotoReview\"}");
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, playCoreEvents());
        // The started intent checked here names the Play Store package explicitly and carries a
        // market details URI for this app's package.
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=" + game.getPackageName(), store.getDataString());
    }
}
