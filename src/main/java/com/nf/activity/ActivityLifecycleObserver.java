/*
 * Measures how long the app spent in background and reports it to ActivityMgr.enterBackground.
 * ActivityMgr.onCreate registers it on the process lifecycle, so the events here follow the whole
 * app, not one activity. onPause stamps the start time unless ActivityMgr's not-enter-background
 * flag is set, and the next onResume computes the duration from that stamp and clears the state.
 */
package com.nf.activity;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.nf.entry.GameEntry;
import com.nf.util.debug.NFDebug;

public class ActivityLifecycleObserver implements DefaultLifecycleObserver {

    long lock_screen_time_start = 0;
    long lock_screen_time_end = 0;
    boolean isEnterBackground = false;

    @Override
    public void onStart(LifecycleOwner owner) {
        NFDebug.LogD("nf_common", "ActivityLifecycleObserver onStart");
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        NFDebug.LogD("nf_common", "ActivityLifecycleObserver onResume");
        // Only a pause that was counted produces a report: a pause at 10000 ms and a resume at
        // 13500 ms pass 3500 to enterBackground.
        if (isEnterBackground) {
            lock_screen_time_end = System.currentTimeMillis();
            long durationTime = lock_screen_time_end - lock_screen_time_start;
            GameEntry.ActivityMgr().enterBackground(durationTime);
            lock_screen_time_start = 0;
        }
        isEnterBackground = false;
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        NFDebug.LogD("nf_common", "ActivityLifecycleObserver onPause");

        // The flag is set while ActivityMgr launches its own activities, so leaving for those
        // screens is not treated as going to background.
        if (!GameEntry.ActivityMgr().getNotEnterBackground()) {
            lock_screen_time_start = System.currentTimeMillis();
            isEnterBackground = true;
        }
    }


    @Override
    public void onDestroy(LifecycleOwner owner) {
        NFDebug.LogD("nf_common", "ActivityLifecycleObserver onDestroy");
    }
}
