/*
 * Starts the SDK when the process starts, before any activity exists. onCreate first gives
 * ActivityMgr the application and then loads nf_config.json through ConfigService, so both are
 * ready when the first activity calls in.
 */
package com.nf.entry;

import android.app.Application;

/**
 * The SDK's start, declared as the app's Application: before any activity runs it hands the
 * application to the activity manager and loads the SDK configuration asset, which NFDebug and
 * ParamValues read when they are first used.
 */
public class GameApplication extends Application {
    public static final String CONFIG_FILE = "nf_config.json";

    @Override
    public void onCreate() {
        super.onCreate();
        GameEntry.ActivityMgr().setApplication(this);
        GameEntry.ConfigService().onCreate(this, CONFIG_FILE);
    }
}
