package com.nf.testing;

import com.nf.entry.GameApplication;

/**
 * The SDK's real Application start, run as in a new app process: Robolectric keeps static state
 * from one test to the next in one JVM, so the process-wide singletons are cleared first.
 */
public class FreshProcessApplication extends GameApplication {
    @Override
    public void onCreate() {
        ProcessState.reset();
        super.onCreate();
    }
}
