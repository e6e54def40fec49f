package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Crashlytics' FirebaseCrashlytics (Google's crash reporting service cannot
 * be reached here). Nothing is reported anywhere: the single instance records the log messages
 * and the exceptions it is given, and tests read them back through the static control surface
 * below ({@link #loggedMessages()}, {@link #recordedExceptions()}, {@link #resetForTest()}).
 */
public class FirebaseCrashlytics {
    private static FirebaseCrashlytics sInstance;

    private final List<String> mMessages = new ArrayList<>();
    private final List<Throwable> mExceptions = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    /** The single instance for this process. */
    public static synchronized FirebaseCrashlytics getInstance() {
        // Needs no FirebaseApp here, unlike Crashlytics, which takes its instance from the default
        // app and throws when none is initialized.
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    /** Messages and exceptions are recorded either way, and no test reads the setting: it is not kept. */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    /** Records a log message, in order. */
    public void log(String message) {
        synchronized (this) {
            // Messages are kept without limit, where Crashlytics keeps only the most recent 64 kB
            // of log.
            mMessages.add(message);
        }
    }

    /** Records a non-fatal exception, in order. A null throwable is ignored. */
    public void recordException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        synchronized (this) {
            mExceptions.add(throwable);
        }
    }

    // ---- control surface for tests ----

    /** Test control: every message passed to log so far, oldest first (a copy). */
    public static List<String> loggedMessages() {
        FirebaseCrashlytics instance = current();
        if (instance == null) {
            return new ArrayList<>();
        }
        synchronized (instance) {
            return new ArrayList<>(instance.mMessages);
        }
    }

    /** Test control: every throwable passed to recordException so far, oldest first (a copy). */
    public static List<Throwable> recordedExceptions() {
        FirebaseCrashlytics instance = current();
        if (instance == null) {
            return new ArrayList<>();
        }
        synchronized (instance) {
            return new ArrayList<>(instance.mExceptions);
        }
    }

    /** Test control: drops the instance and everything it recorded. */
    public static synchronized void resetForTest() {
        sInstance = null;
    }

    private static synchronized FirebaseCrashlytics current() {
        return sInstance;
    }
}
