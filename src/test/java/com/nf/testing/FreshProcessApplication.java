/*
 * Test application that resets process-wide state through ProcessState and then runs
 * GameApplication's own start. Each test, and each repeated onCreate within a test, therefore
 * begins like a new process.
 */
package com.nf.testing;

import androidx.startup.InitializationProvider;

import com.nf.entry.GameApplication;

import org.robolectric.Robolectric;

/**
 * The SDK's real Application start, run as in a new app process: Robolectric keeps static state
 * from one test to the next in one JVM, so the process-wide singletons are cleared first.
 */
public class FreshProcessApplication extends GameApplication {
    @Override
    public void onCreate() {
        // Must run before super.onCreate, or the SDK's start would see singletons left over from
        // an earlier test.
        ProcessState.reset();
        // The system creates the manifest's content providers before Application.onCreate;
        // Robolectric does not. androidx.startup's provider starts ProcessLifecycleOwner.
        Robolectric.setupContentProvider(InitializationProvider.class, getPackageName() + ".androidx-startup");
        super.onCreate();
    }
}
