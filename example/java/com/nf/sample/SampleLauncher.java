/*
 * Drives both sample activities through their lifecycle under Robolectric, with GameApplication as
 * the app, so the SDK starts as it would on a device. Each test routes log output to stdout and
 * builds and sets up the activity. It then advances the main looper so delayed start-up messages
 * run, prints what the SDK reached, and finally pauses, stops and destroys the activity.
 */
package com.nf.sample;

import static java.util.concurrent.TimeUnit.SECONDS;

import com.nf.entry.GameApplication;
import com.nf.entry.GameEntry;
import com.nf.jni.JniBase;

import org.cocos2dx.javascript.service.JniService;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the SDK in its host: Android (Robolectric) creates GameApplication, then launches the
 * sample game's activity, lets the SDK's delayed start-up messages run, and closes the game; the
 * same for the Cocos sample game. Everything the SDK logs is printed. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class SampleLauncher {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        ActivityController<SampleGameActivity> game = Robolectric.buildActivity(SampleGameActivity.class).setup();
        // Runs the main looper's messages that fall due within four seconds of virtual time, so
        // delayed start-up work finishes before the state is printed.
        ShadowLooper.idleMainLooper(4, SECONDS);
        System.out.println("SDK started: config loaded=" + GameEntry.ConfigService().findConfig
                + ", adapters=" + GameEntry.Adapter().getBaseAdapters().keySet());
        game.pause().stop().destroy();
    }

    /** The Cocos sample game: prints the scripts the SDK hands the engine (its JS side is not here). */
    @Test
    public void startCocos() {
        ShadowLog.stream = System.out;
        // Cleared first so that only this test's scripts are printed.
        Cocos2dxJavascriptJavaBridge.clearEvaluatedScripts();
        ActivityController<SampleCocosActivity> game = Robolectric.buildActivity(SampleCocosActivity.class).setup();
        ShadowLooper.idleMainLooper(4, SECONDS);
        JniService.hideSplash();
        // A pause followed by a resume makes the activity send its background and foreground calls
        // to the script.
        game.pause().resume();
        ShadowLooper.idleMainLooper();
        System.out.println("Cocos SDK started: delegate=" + JniBase.getDelegate().getClass().getName()
                + ", scripts=" + Cocos2dxJavascriptJavaBridge.getEvaluatedScripts());
        game.pause().stop().destroy();
    }
}
