/*
 * Bridges an event-bus track to Firebase Crashlytics. Init builds a lazily created singleton and
 * calls initActivity. initActivity subscribes the instance to the FBCrashlytics track, posts
 * Firebase setup to the main handler, and looks up the performance module. Until that posted setup
 * assigns mCrashlytics, logMessage and recordException silently drop their input. After it, events
 * on the track become recorded exceptions or breadcrumb logs. The "LogPerfStart" and "LogPerfStop"
 * events are re-pushed unchanged onto the FBPerformance track.
 */
package com.nf.firebase.core.crashlytics;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nf.adapter.NFBaseAdapter;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.event.NFEvent;
import com.nf.event.OnEventAction;
import com.nf.util.NFFactory;
import com.nf.util.debug.NFDebug;

public class FBCrashlytics extends NFBaseAdapter implements OnEventAction {
    /**
     * Set to true before any other setup step. A later Init call therefore returns at once, even
     * if the first attempt threw partway through.
     */
    private boolean mInit = false;
    FirebaseCrashlytics mCrashlytics;
    /**
     * Written before the setup is posted, and read later on the main thread inside
     * initializeFirebaseApp.
     */
    private boolean mIsTestCrash;
    private final static String m_TAG = "nf_firebase_crashlytics";
    /**
     * Created on the first getInstance call. Init is the only caller shown.
     */
    private static FBCrashlytics mFBCrashlyticsInstance = null;

    public static void Init(boolean isTestCrash) {
        getInstance().initActivity(isTestCrash);
    }

    private static FBCrashlytics getInstance() {
        if (mFBCrashlyticsInstance == null)
            mFBCrashlyticsInstance = new FBCrashlytics();
        return mFBCrashlyticsInstance;
    }

    public FBCrashlytics() {
        super();
        logVersionName(m_TAG, "com.nf.firebase.core.crashlytics.BuildConfig");
    }

    protected void initActivity(boolean isTestCrash) {
        try {
            if (mInit)
                return;
            mInit = true;
            mIsTestCrash = isTestCrash;
            // Subscribing happens before Firebase is set up. Events that arrive in that gap reach
            // onEventAction but are dropped, because mCrashlytics is still null.
            GameEntry.Event().subscribe(EventTrack.FBCrashlytics, this);

            GameEntry.Handler().postMain(this::initializeFirebaseApp);
            initPerformance();
        } catch (Exception e) {
            NFDebug.LogE(m_TAG, e);
        }
    }

    /**
     * Scans the running processes for the one whose pid equals this process's pid. It returns null
     * when there is no activity, no ActivityManager, no process list, or no match.
     */
    private String getProcessName() {
        if (getActivity() == null)
            return null;
        int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null)
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        return null;
    }

    private void initializeFirebaseApp() {
        try {
            if (getActivity() == null)
                return;
            // The default app is initialized only when none exists yet, so a second setup pass
            // does not initialize it twice.
            if (FirebaseApp.getApps(getActivity()).isEmpty()) {
                FirebaseApp.initializeApp(getActivity());
            }

            mCrashlytics = FirebaseCrashlytics.getInstance();
            mCrashlytics.setCrashlyticsCollectionEnabled(true);
            logMessage("Activity created");
            // The test crash runs only after mCrashlytics is assigned. The exception it pushes can
            // therefore be recorded instead of dropped.
            if (mIsTestCrash)
                testCrash();
        } catch (final RuntimeException e) {
            NFDebug.LogE(m_TAG, e);
        }
    }

    /**
     * The exception is thrown and caught at once, so the app keeps running. It is then pushed on
     * the FBCrashlytics track, where onEventAction's "LogException" case records it.
     */
    private void testCrash() {
        logMessage("testCrash.");
        try {
            throw new RuntimeException("Test Crash"); // Force a crash
        } catch (final RuntimeException e) {
            logMessage("NPE caught!");
            GameEntry.Event().push(EventTrack.FBCrashlytics, "LogException", e);
        }
    }

    /**
     * Adds a breadcrumb to the next crash report. Before Firebase setup has run, it does nothing.
     */
    private void logMessage(String msg) {
        if (mCrashlytics != null)
            mCrashlytics.log(msg);
    }

    private void recordException(Throwable e) {
        if (mCrashlytics != null)
            mCrashlytics.recordException(e);
    }

    public void initPerformance() {
        if (getActivity() == null)
            return;
        // The performance class is named only by a string, so this module has no compile-time
        // reference to it.
        NFFactory.GetInstanceMethod("com.nf.firebase.core.perf.FBPerformance", "getInstance");
    }

    private void startPerformance(String traceName) {
        GameEntry.Event().push(EventTrack.FBPerformance, "startPerformance", traceName);
    }

    private void stopPerformance(String traceName) {
        GameEntry.Event().push(EventTrack.FBPerformance, "stopPerformance", traceName);
    }

    @Override
    public void onEventAction(NFEvent evt) {
        // "LogException" records the pushed Throwable (JniService.logException may pass an Error).
        // "LogExceptionStr" wraps the text so the recorded stack starts in this method. Unknown
        // actions are ignored.
        switch (evt.mEventAction) {
            case "LogException":
                recordException((Throwable) evt.getObject());
                break;
            case "LogExceptionStr":
                recordException(new Exception(evt.getString()));
                break;
            // "LogNormal" adds the event string as a breadcrumb instead of recording an exception.
            case "LogNormal":
                logMessage(evt.getString());
                break;
            // Perf start and stop carry the trace name in the event string and are re-pushed
            // unchanged.
            case "LogPerfStart":
                startPerformance(evt.getString());
                break;
            case "LogPerfStop":
                stopPerformance(evt.getString());
                break;
            default:
                break;
        }
    }
}
