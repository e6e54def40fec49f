/*
 * Checks that starting the sample game brings up the SDK's shared managers and that activity
 * events reach the modules. Setup registers the activity, application and result launcher, and
 * timed main-looper messages load further modules. Modules added to the adapter registry receive
 * lifecycle callbacks, new intents and activity results in order; RBI follows pause and resume,
 * and destroy empties the registry. The splash view's visibility is driven through ActivityMgr.
 */
package com.nf.entry;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nf.activity.ActivityCode;
import com.nf.adapter.NFBaseAdapter;
import com.nf.common.core.R;
import com.nf.constant.ParamValues;
import com.nf.sample.SampleGameActivity;
import com.nf.util.NFSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /** A module as the SDK's adapters join: registered by name, told about the lifecycle. */
    static class RecordingAdapter extends NFBaseAdapter {
        /**
         * Callback names in arrival order; activity results are recorded with their request and
         * result codes.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onStart() { calls.add("start"); }
        @Override public void onResume() { calls.add("resume"); }
        @Override public void onPause() { calls.add("pause"); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void onNewIntent(Intent intent) { calls.add("newIntent:" + intent.getAction()); }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("result:" + requestCode + "/" + resultCode);
        }
        @Override public void onDestroy() { calls.add("destroy"); }
    }

    @Test
    public void gameActivityStartsTheSdk() {
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();

        assertSame(game, GameEntry.ActivityMgr().getActivity());
        assertNotNull(GameEntry.ActivityMgr().getApplication());
        assertNotNull(GameEntry.ActivityMgr().getActivityResultLauncher());
        // A positive first-open time shows startup recorded it before setup returned.
        assertTrue(NFSetting.GetLong(ParamValues.S_First_Open_Time) > 0);

        // Message 6100 (3 s) loads the Play Core module by name; 1000 (1 s) finds no local
        // notification module in this build.
        assertNull(GameEntry.Adapter().getBase("nf_google_play_core"));
        ShadowLooper.idleMainLooper(3, SECONDS);
        assertNotNull(GameEntry.Adapter().getBase("nf_google_play_core"));
        assertNull(GameEntry.Adapter().getBase("nf_localNotification"));
    }

    @Test
    public void lifecycleReachesAdaptersAndRbi() throws Exception {
        // Only create() runs here, so the recording adapters are registered before start and see
        // every later callback.
        ActivityController<SampleGameActivity> controller = Robolectric.buildActivity(SampleGameActivity.class).create();
        RecordingAdapter fcm = new RecordingAdapter();
        RecordingAdapter dukpay = new RecordingAdapter();
        GameEntry.Adapter().addAdapters("nf_fcm", fcm);
        GameEntry.Adapter().addAdapters("nf_dukpay_pay", dukpay);

        controller.start().resume();
        // RBI's private pause flag is false while resumed and true after pause.
        assertFalse(rbiPaused());
        controller.pause();
        assertTrue(rbiPaused());
        controller.resume();
        controller.newIntent(new Intent("nf.test.OPEN"));
        // A module starts another activity for a result through the manager; the result comes back.
        Intent pay = new Intent("nf.test.PAY");
        // The manager registers the pay intent under its request code, so the result delivered
        // next is routed to the module registered as "nf_dukpay_pay".
        GameEntry.ActivityMgr().setActivityResultLauncher(pay, ActivityCode.DUKPAY_REQUEST_CODE);
        shadowOf(controller.get()).receiveResult(pay, Activity.RESULT_OK, new Intent());
        controller.pause().stop().destroy();

        // subList(0, 8) checks the first eight callbacks in exact order; anything the adapter
        // records after them is not checked.
        assertEquals(List.of("start", "resume", "pause", "resume", "newIntent:nf.test.OPEN", "pause", "stop", "destroy"),
                fcm.calls.subList(0, 8));
        assertTrue(dukpay.calls.contains("result:" + ActivityCode.DUKPAY_REQUEST_CODE + "/" + Activity.RESULT_OK));
        // Destroy empties the adapter registry, so modules do not outlive the activity.
        assertTrue(GameEntry.Adapter().getBaseAdapters().isEmpty());
    }

    @Test
    public void splashImageShowsAndCloses() {
        // The sample game renders the SDK's views, shows its splash image while it loads and
        // closes it once started: the game is on screen.
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        View splash = game.findViewById(R.id.imageView);
        // Once setup finishes, the start has already closed the splash, so it is GONE before
        // showSplash is called.
        assertEquals(View.GONE, splash.getVisibility());
        assertNotNull(game.findViewById(R.id.banner_ad_container));

        GameEntry.ActivityMgr().showSplash();
        assertEquals(View.VISIBLE, splash.getVisibility());
        GameEntry.ActivityMgr().closeSplash();
        assertEquals(View.GONE, splash.getVisibility());
    }

    /**
     * isPause is private, so reflection reads it straight from the RBI instance; a rename of that
     * field breaks this helper.
     */
    private static boolean rbiPaused() throws Exception {
        Field field = GameEntry.RBI().getClass().getDeclaredField("isPause");
        field.setAccessible(true);
        return field.getBoolean(GameEntry.RBI());
    }
}
