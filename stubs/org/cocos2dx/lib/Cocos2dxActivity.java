package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x Java runtime's Cocos2dxActivity (Cocos2d-x is a game engine that is not part of this
 * build): an Activity with no GL surface; runOnGLThread queues the task on the main thread in place of the GL
 * thread, and getContext() answers the running Cocos2dxActivity.
 */
public class Cocos2dxActivity extends Activity {

    private static Cocos2dxActivity sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    @Override
    protected void onDestroy() {
        if (sContext == this) {
            sContext = null;
        }
        super.onDestroy();
    }

    /** Queues the task to run after the current work on the main thread (the stand-in's GL thread). */
    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
