package com.nf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nf.ad.data.AdInfo;
import com.nf.common.core.cc.R;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.sample.SampleCocosActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CocosBridgeTest {

    /** The scripts the engine is given for what call sends, once its GL-thread tasks have run. */
    private static List<String> scripts(Runnable call) {
        ShadowLooper.idleMainLooper();
        Cocos2dxJavascriptJavaBridge.clearEvaluatedScripts();
        call.run();
        ShadowLooper.idleMainLooper();
        return Cocos2dxJavascriptJavaBridge.getEvaluatedScripts();
    }

    private static String quoted(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Test
    public void resultsReachTheScriptEscaped() {
        ActivityController<SampleCocosActivity> game = Robolectric.buildActivity(SampleCocosActivity.class).setup();
        JavaToJsService js = JavaToJsService.getInstance();
        AdInfo reward = AdInfo.Create(4, 1, "rv \"main\"");

        assertEquals(List.of("PlatformMgr.OnVideoAdReward(" + quoted(reward.toJSString()) + ");"),
                scripts(() -> js.OnVideoAdReward(reward)));
        assertEquals(List.of("PlatformMgr.AdStatusListen(" + quoted(reward.toJSString()) + ");"),
                scripts(() -> js.AdStatusListen(reward)));
        // Quotes, backslashes, control characters and the JS line separators cannot end the literal.
        assertEquals(List.of(
                        "PlatformMgr.OnSkuDetails(\"[{\\\"id\\\":\\\"gem\\\"}]\");",
                        "PlatformMgr.OnSkuSubsDetails(\"it\\'s\\n\\\\\\u2028\\t\\u0001\");",
                        "PlatformMgr.OnPayCallBack(\"o1#gem#0#google\");",
                        "PlatformMgr.OnPaySubInfo(\"{\\\"vip\\\":1}\");"),
                scripts(() -> {
                    js.SendSkuDetails("[{\"id\":\"gem\"}]");
                    js.SendSkuSubsDetails("it's\n\\\u2028\t\u0001");
                    js.OnPayResult("o1", "gem", 0, "google");
                    js.OnPaySubInfo("{\"vip\":1}");
                }));
        assertEquals(List.of("PlatformMgr.onPause(\"\");"), scripts(game::pause));
        assertEquals(List.of("PlatformMgr.onResume(\"\");"), scripts(game::resume));
        assertEquals(List.of("NFPlatformMgr.EnterForeground(\"\");", "NFPlatformMgr.SimulateBackgroundAction(\"3\");"),
                scripts(() -> {
                    js.enterForeground();
                    js.simulateBackgroundAction("3");
                }));
    }

    @Test
    public void withoutTheActivityNothingIsSentAndItIsLogged() {
        JavaToJsService js = JavaToJsService.getInstance();
        assertEquals(List.of(), scripts(() -> {
            js.OnVideoAdReward(AdInfo.Create(4, 1, "rv"));
            js.SendSkuDetails("[]");
            js.enterForeground();
            js.AdStatusListen(1, 4, "show", "rv", "", "");
        }));
        String log = ShadowLog.getLogsForTag("nf_common").toString();
        assertTrue(log.contains("OnVideoAdReward this.appActivity is null"));
        assertTrue(log.contains("JniJavaToJs this.appActivity is null"));
        assertTrue(log.contains("enterForeground this.appActivity is null"));
        assertTrue(log.contains("AdStatusListen this.appActivity is null"));
    }

    @Test
    public void libCocosPicksTheScriptOrTheNativeBridge() {
        SampleCocosActivity game = Robolectric.buildActivity(SampleCocosActivity.class).setup().get();
        AdInfo reward = AdInfo.Create(4, 1, "rv");

        // lib_cocos is false in the library: a JavaScript game hears it through JavaToJsService.
        assertEquals(List.of("NFPlatformMgr.SimulateBackgroundAction(\"2\");"),
                scripts(() -> GameEntry.Event().push(EventTrack.CocosActivity, "SimulateBackgroundAction", "2")));
        assertEquals(List.of("PlatformMgr.OnVideoAdReward(" + quoted(reward.toJSString()) + ");"),
                scripts(() -> PushJniService.OnVideoAdRewardTest(game, reward)));
        assertEquals(List.of(), scripts(() -> GameEntry.Event().push(EventTrack.CocosActivity, "Other", "2")));

        // A native game's resources set lib_cocos true, which renumbers the library's R field to its
        // own bool; here the id of another bool that is true stands for it. The calls then go on the
        // GL thread to the game's native library, which is not loaded here.
        int libCocos = R.bool.lib_cocos;
        R.bool.lib_cocos = com.nf.firebase.core.R.bool.lib_firebase_auto_config_list;
        try {
            GameEntry.Event().push(EventTrack.CocosActivity, "SimulateBackgroundAction", "2");
            assertTrue(nativeCall().contains("PushJniService.SimulateBackgroundAction(int)"));
            PushJniService.OnVideoAdRewardTest(game, reward);
            assertTrue(nativeCall().contains("PushJniService.onVideoAdReward(int, int, java.lang.String)"));
            assertEquals(List.of(), scripts(() -> PushJniService.OnVideoAdRewardTest(null, reward)));
        } finally {
            R.bool.lib_cocos = libCocos;
        }
    }

    /** Runs the GL-thread task and answers which native method it called. */
    private static String nativeCall() {
        Cocos2dxJavascriptJavaBridge.clearEvaluatedScripts();
        try {
            ShadowLooper.idleMainLooper();
        } catch (UnsatisfiedLinkError e) {
            assertEquals(List.of(), Cocos2dxJavascriptJavaBridge.getEvaluatedScripts());
            return e.getMessage();
        }
        fail("no native call");
        return null;
    }
}
