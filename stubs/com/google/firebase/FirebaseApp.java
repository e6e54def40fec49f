package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase's FirebaseApp (firebase-common; Google's backend services cannot be
 * reached here). It holds the default app and its application context, which the other
 * Firebase stand-ins use (Remote Config reads its XML defaults through it).
 *
 * <p>In a real app a content provider initializes the default app when the process starts. The
 * stand-in does the same lazily: {@link #getInstance()} creates the default app from the
 * process's Application when none exists yet. {@link #getApps(Context)} lists only the apps that
 * exist at that moment (so it is empty until initializeApp or getInstance has run).
 *
 * <p>Control surface for tests: {@link #resetForTest()} and {@link #resetAllStandInsForTest()}.
 */
public class FirebaseApp {
    private static final Object LOCK = new Object();
    private static final List<FirebaseApp> APPS = new ArrayList<>();

    private final Context mApplicationContext;

    private FirebaseApp(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    /** The apps initialized so far in this process (a copy; empty before any initialization). */
    public static List<FirebaseApp> getApps(Context context) {
        synchronized (LOCK) {
            return new ArrayList<>(APPS);
        }
    }

    /**
     * Initializes the default app with the application context of {@code context}. When the
     * default app already exists, it is returned unchanged.
     */
    public static FirebaseApp initializeApp(Context context) {
        // No FirebaseOptions are read from resources here, so this never returns null, unlike
        // Firebase, which returns null when the default options cannot be found.
        if (context == null) {
            throw new NullPointerException("context");
        }
        synchronized (LOCK) {
            if (!APPS.isEmpty()) {
                return APPS.get(0);
            }
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            FirebaseApp app = new FirebaseApp(appContext);
            APPS.add(app);
            return app;
        }
    }

    /**
     * The default app. When none was initialized, it is created from the process's Application,
     * as the start-up provider does in a real app.
     *
     * @throws IllegalStateException when there is no app and no Application to create it from
     */
    public static FirebaseApp getInstance() {
        synchronized (LOCK) {
            if (!APPS.isEmpty()) {
                return APPS.get(0);
            }
        }
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process"
                    + " and there is no Application to initialize it from.");
        }
        return initializeApp(application);
    }

    /** The application context the app was initialized with. */
    public Context getApplicationContext() {
        return mApplicationContext;
    }

    // ---- control surface for tests ----

    /** Test control: forgets every initialized app. */
    public static void resetForTest() {
        synchronized (LOCK) {
            APPS.clear();
        }
    }

    /**
     * Test control: resets this class and every Firebase stand-in (Analytics, Crashlytics,
     * Installations, Messaging, Remote Config), so the next test starts from a fresh process
     * state. Static state otherwise survives from one Robolectric test to the next.
     */
    public static void resetAllStandInsForTest() {
        resetForTest();
        FirebaseAnalytics.resetForTest();
        FirebaseCrashlytics.resetForTest();
        FirebaseInstallations.resetForTest();
        FirebaseMessaging.resetForTest();
        FirebaseRemoteConfig.resetForTest();
    }
}
