/*
 * Robolectric tests for JniService, the static bridge the game's native side calls. Each test
 * starts the sample game activity, whose JniBase delegate (SampleJniDelegate) records every call
 * it hears. The tests check three destinations: cases JniService handles itself (settings, splash
 * state, Crashlytics, device info), modules on the GameEntry event bus, and the game delegate.
 * BusModule subscribes to a track so the tests can see bus pushes and answer synchronous string
 * requests. The two-argument customMethod handles some names itself and then tells the delegate,
 * unless its JSON parameter fails to parse. The three-argument forms go to the delegate when one
 * is set and to the bus otherwise.
 */
package com.nf.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.google.android.ump.StubConsentServer;
import com.nf.activity.ActivityMgr;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.event.NFEvent;
import com.nf.event.OnReturnEventAction;
import com.nf.sample.SampleGameActivity;
import com.nf.sample.SampleJniDelegate;
import com.nf.util.NFSetting;
import com.nf.util.debug.NFDebug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JniServiceTest {

    /** A module on the event bus, subscribed to one track: keeps what it is pushed and answers getData. */
    static class BusModule implements OnReturnEventAction {
        /**
         * Each entry reads "track:action:first argument", so routing and order are checked in one
         * list comparison.
         */
        final List<String> pushed = new ArrayList<>();
        final EventTrack track;

        BusModule(EventTrack track) {
            this.track = track;
            // The constructor subscribes the module to the bus, so build it before the calls it
            // should see.
            GameEntry.Event().subscribe(track, this);
        }

        @Override
        public void onEventAction(NFEvent event) {
            // Receives fire-and-forget pushes; nothing is returned to the caller.
            pushed.add(track + ":" + event.mEventAction + ":" + event.getString(0));
        }

        @Override
        public Object returnEventAction(NFEvent event) {
            // Answers the synchronous customMethodByString calls; the "bus:" prefix tells its
            // answers apart from the sample delegate's "game:" answers.
            return "bus:" + event.mEventAction + ":" + event.getString(0);
        }
    }

    private static SampleGameActivity startGame() {
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return game;
    }

    private static SampleJniDelegate game() {
        // Returns the delegate the sample activity installed during setup; the cast assumes no
        // test has replaced it.
        return (SampleJniDelegate) JniBase.getDelegate();
    }

    @Test
    public void customMethodHandlesItsCasesThenTellsTheGame() throws Exception {
        startGame();
        BusModule notifications = new BusModule(EventTrack.LocalNotification);

        JniService.customMethod("ShowSplashStatus", "false");
        JniService.customMethod("LocalNotification", "Come back!");
        JniService.customMethod("GameOnly", "1");
        // mShowSplash is private, so reflection reads it to confirm that ShowSplashStatus with
        // "false" cleared it.
        Field showSplash = ActivityMgr.class.getDeclaredField("mShowSplash");
        showSplash.setAccessible(true);
        assertFalse(showSplash.getBoolean(GameEntry.ActivityMgr()));
        // Two-argument LocalNotification is forwarded on the bus as action ShareText, with the
        // text as its first argument.
        assertEquals(List.of("LocalNotification:ShareText:Come back!"), notifications.pushed);
        assertEquals(List.of("customMethod:ShowSplashStatus:false", "customMethod:LocalNotification:Come back!",
                "customMethod:GameOnly:1"), game().heard());

        // A malformed JSON parameter is logged; the game is not told.
        JniService.customMethod("LeaderboardScores", "{bad");
        // A malformed JSON parameter makes customMethodByString return an empty string instead of
        // throwing.
        assertEquals("", JniService.customMethodByString("CheckPermission", "{bad"));
        // The count is still three: neither malformed call reached the delegate.
        assertEquals(3, game().heard().size());
    }

    @Test
    public void customMethodByStringAnswersFromTheSdkOrTheGame() {
        // The user consents in the form the sample game's consent start shows.
        StubConsentServer.setConsentRequired(true);
        // The stub consent server will require consent and accept everything once the form is
        // shown.
        StubConsentServer.answerAcceptAll();
        startGame();
        assertEquals("1.0.0", JniService.customMethodByString("GetAppVersion", ""));
        assertEquals("https://example.com/privacy.html", JniService.customMethodByString("PrivacyPolicy", "privacy"));
        assertEquals("https://example.com/terms.html", JniService.customMethodByString("PrivacyPolicy", "subscribe"));
        assertEquals("support@example.com", JniService.customMethodByString("FeedbackEmail", ""));
        assertEquals("sample-app-password", JniService.customMethodByString("FeedbackEmailPassword", ""));
        assertEquals("null", JniService.customMethodByString("GetShareFilePath", ""));
        // Names the SDK does not handle are answered by the delegate.
        assertEquals("game:GameOnly", JniService.customMethodByString("GameOnly", "x"));
        // The permission has not been granted in this environment, so the answer is the text
        // "false".
        assertEquals("false", JniService.customMethodByString("CheckPermission",
                "{\"permission\":\"android.permission.POST_NOTIFICATIONS\"}"));

        ShadowLooper.idleMainLooper();
        // The consent status is read only after idling, because the form's answer is delivered
        // through the looper.
        assertEquals("Obtained", JniService.customMethodByString("CMPPolicy", "consentStatus"));
    }

    @Test
    public void threeArgumentFormsReachTheGameOrTheBus() {
        startGame();
        JniService.customMethod("GooglePlayCore", "GotoReview", "p");
        // The delegate gets both the module name and the action; the sample joins them with a dot.
        assertEquals("game:GooglePlayCore.Exit", JniService.customMethodByString("GooglePlayCore", "Exit", "q"));
        assertEquals(List.of("customMethod:GooglePlayCore:GotoReview:p", "customMethodByString:GooglePlayCore:Exit:q"),
                game().heard());

        // Without a delegate the first argument names the module's channel, the second the action.
        JniBase.getDelegate().setDelegate(null);
        BusModule notifications = new BusModule(EventTrack.LocalNotification);
        JniService.customMethod("LocalNotification", "ShowAutoDialog", "{}");
        // FBCrashlytics with LogNormal ends up in the Crashlytics log, checked at the end.
        // NoSuchModule has no subscriber, so its push is dropped and its string call returns "".
        JniService.customMethod("FBCrashlytics", "LogNormal", "from the game");
        JniService.customMethod("NoSuchModule", "LogNormal", "lost");
        assertEquals("bus:GotoAutoPermission:x",
                JniService.customMethodByString("LocalNotification", "GotoAutoPermission", "x"));
        assertEquals("", JniService.customMethodByString("NoSuchModule", "GotoAutoPermission", "x"));
        assertEquals(List.of("LocalNotification:ShowAutoDialog:{}"), notifications.pushed);
        assertTrue(FirebaseCrashlytics.loggedMessages().contains("from the game"));
    }

    @Test
    public void sdkCallsReachTheGameDelegate() throws Exception {
        startGame();
        BusModule playGames = new BusModule(EventTrack.GPGames);

        JniService.InitSdk(3);
        JniService.toPay(5, 1);
        JniService.onEventCount("level_end", "{\"score\":\"10\"}");
        JniService.UnitySendMessage("Main", "OnAd", "1");
        // This call produces getLeaderBoardId:2 on the delegate, a showLeaderboard push on
        // GPGames, and then the plain customMethod on the delegate, as the two lists below show.
        JniService.customMethod("LeaderboardScores", "{\"type_int\":2}");

        // onEventCount's JSON reaches the delegate as a bundle, so it appears as a map.
        assertEquals(List.of("InitSdk:3", "toPay:5:1", "onEventCount:level_end:{score=10}",
                "UnitySendMessage:Main:OnAd:1", "getLeaderBoardId:2",
                "customMethod:LeaderboardScores:{\"type_int\":2}"), game().heard());
        assertEquals(List.of("GPGames:LeaderboardScores:showLeaderboard"), playGames.pushed);
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        startGame();
        assertEquals("GooglePlay", JniService.getChannel());
        assertEquals("1.0.0", JniService.getVersion());
        assertEquals(100, JniService.getVersionCode());
        assertEquals("com.nf.sample", JniService.packageName());
        assertFalse(JniService.IsPad());
        assertFalse(JniService.isIphoneX());
        // Adding the xlarge qualifier changes the current configuration, and IsPad, read again,
        // now answers true.
        RuntimeEnvironment.setQualifiers("+xlarge");
        assertTrue(JniService.IsPad());

        // The device's advertising id arrives from Play services on the SDK's lookup thread.
        Context app = RuntimeEnvironment.getApplication();
        String gaid = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        // Polls up to 50 times at 100 ms, about five seconds in all, because the id is fetched on
        // a background thread.
        for (int i = 0; i < 50 && !gaid.equals(JniService.uniqueIdentifier()); i++) {
            Thread.sleep(100);
        }
        assertEquals(gaid, JniService.uniqueIdentifier());

        // A phone with 2 GB of memory is a low-end device, whatever its CPU.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2048 × 1024 × 1024 = 2,147,483,648 bytes; the long literal keeps the product from
        // overflowing int.
        memory.totalMem = 2048L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The level comes back as text, with "0" for this memory size.
        assertEquals("0", JniService.customMethodByString("GetDeviceLevel", ""));
    }

    @Test
    public void adBlockingSwitchIsStored() {
        startGame();
        JniService.customMethod("AdBlocking", "true");
        assertTrue(NFSetting.GetBool("AdBlocking"));
        // An empty value leaves the stored switch unchanged, still true.
        JniService.customMethod("AdBlocking", "");
        assertTrue(GameEntry.UserMgr().getAdBlockingStatus());
        JniService.customMethod("AdBlocking", "false");
        assertFalse(GameEntry.UserMgr().getAdBlockingStatus());
    }

    @Test
    public void remoteDebugSwitchesAreStoredAndTurnDebugOn() {
        startGame();
        NFDebug.SetDebug(false);
        assertFalse(NFDebug.IsDebug());

        // Each switch is applied at once and also saved in the database.
        JniService.onPushRemoteConfigData("{\"gm_debug\":true,\"gm_filter_track\":true}");
        assertTrue(NFDebug.IsDebug());
        assertTrue(GameEntry.UserMgr().getFilterTrack());
        assertTrue(GameEntry.Database().findSettingBoolValue("gm_debug"));
        assertTrue(GameEntry.Database().findSettingBoolValue("gm_filter_track"));

        // Keys missing from a later push count as false, so the live flag and the stored setting
        // are both turned off.
        JniService.onPushRemoteConfigData("{}");
        assertFalse(NFDebug.IsDebug());
        assertFalse(GameEntry.Database().findSettingBoolValue("gm_debug"));
    }

    @Test
    public void crashAndErrorReportsReachCrashlytics() {
        startGame();
        JniService.customMethod("LogException", "game crash");
        JniService.customMethod("LogExceptionStr", "bad state");
        JniService.customMethod("LogNormal", "level 3 started");
        // logException takes any Throwable, so an Error that is not an Exception is recorded too.
        JniService.logException(new StackOverflowError("deep"));
        NFDebug.LogE("nf_test", new IllegalStateException("sdk error"));
        NFDebug.LogInfo("sdk note");

        List<String> recorded = new ArrayList<>();
        for (Throwable t : FirebaseCrashlytics.recordedExceptions()) {
            // Each entry is the class simple name plus the message; the LogException custom
            // methods wrap their strings in a plain Exception.
            recorded.add(t.getClass().getSimpleName() + ":" + t.getMessage());
        }
        // (The start-up's own failed look-ups may be recorded too.)
        assertTrue(recorded.toString(), recorded.containsAll(List.of("Exception:game crash", "Exception:bad state",
                "StackOverflowError:deep", "IllegalStateException:sdk error")));
        List<String> messages = FirebaseCrashlytics.loggedMessages();
        // LogNormal and NFDebug.LogInfo both go to the Crashlytics message log, not to the
        // recorded exceptions.
        assertTrue(messages.toString(), messages.containsAll(List.of("level 3 started", "sdk note")));
    }
}
