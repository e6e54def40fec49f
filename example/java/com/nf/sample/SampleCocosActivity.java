/*
 * Runs a Cocos2d-x game on the SDK. onCreate prepares the SDK once and starts its activity side
 * with the splash image. It then hands the activity to the JavaScript bridge, the push service and
 * JniService. ActivityMgr's foreground callback and onResume/onPause all reach the script through
 * the one JavaToJsService instance.
 */
package com.nf.sample;

import android.os.Bundle;

import com.nf.entry.GameEntry;
import com.nf.service.JavaToJsService;
import com.nf.service.PushJniService;

import org.cocos2dx.javascript.base.BaseAppActivity;
import org.cocos2dx.javascript.service.JniService;

/**
 * A sample Cocos2d-x game: the host's part for a Cocos game. Its activity (a Cocos2dxActivityBase
 * through the game's BaseAppActivity) starts the SDK's activity side, hands itself to the SDK's
 * bridges into the engine (JavaScript and native) and to its JniBase delegate, and tells the
 * script when it comes to the front or goes to the back.
 */
public class SampleCocosActivity extends BaseAppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEntry.init();
        // Messages that ActivityMgr does not route itself are dropped here, and its foreground
        // callback tells the script the game is back.
        GameEntry.ActivityMgr().onCreate(this, message -> { }, obj -> JavaToJsService.getInstance().enterForeground());
        GameEntry.ActivityMgr().setSplashResId(R.drawable.nf_splash);
        GameEntry.ActivityMgr().renderView();
        GameEntry.ActivityMgr().showSplash();

        JavaToJsService.getInstance().Init(this);
        new PushJniService().init(this);
        JniService.getInstance().Init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameEntry.ActivityMgr().onResume();
        JavaToJsService.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameEntry.ActivityMgr().onPause();
        JavaToJsService.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // The SDK's side closes before the activity's own teardown runs, the reverse of the create
        // order.
        GameEntry.ActivityMgr().onDestroy();
        super.onDestroy();
    }
}
