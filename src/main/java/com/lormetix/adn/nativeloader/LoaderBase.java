package com.lormetix.adn.nativeloader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lormetix.adn.secondary.SecondaryLoader;
import com.lormetix.adn.config.ConfigStore;
import com.lormetix.adn.config.RemoteConfig;
import com.lormetix.adn.env.EnvironmentCheck;
import com.lormetix.adn.request.Request;
import com.lormetix.adn.request.RequestInfo;
import com.lormetix.adn.telemetry.TelemetryLogger;

/**
 * Base class for native library loading.
 * Selects between the native loader and a secondary loader based on configuration.
 */
public abstract class LoaderBase {

    // Configuration for loader mode (1 selects the secondary loader)
    public static final int configMode = RemoteConfig.getInt("dset", 0, null, null);

    // Singleton instance - selected based on config and environment
    public static final LoaderBase instance = create();

    // Timeout for await operations, read from config
    public final int timeoutMillis = ConfigStore.getInstance().getInt("selmit", "", 5000);

    // Handler for main thread operations
    public final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Factory method to create appropriate loader instance based on config and environment.
     */
    public static LoaderBase create() {
        // configMode is declared above instance, so it is already set when the static initializer
        // calls this. Only mode 1 in an unrestricted environment selects the secondary loader.
        if (configMode == 1 && !EnvironmentCheck.isRestricted()) {
            return new SecondaryLoader();
        }
        return new NativeLibraryLoader();
    }

    /**
     * Returns the singleton loader instance.
     */
    public static LoaderBase getInstance() {
        // Always the single instance built once during class initialization.
        return instance;
    }

    // Abstract methods for subclass implementation

    /** Triggers loading and releases any threads waiting in awaitReady */
    public abstract void shutdown();

    /** Checks if native library is loaded and ready */
    public abstract boolean isLoaded();

    /** Creates and returns a new script engine instance */
    public abstract ScriptEngine createEngine();

    /** Waits for loader to be ready with timeout */
    public abstract boolean awaitReady(int timeoutMs) throws InterruptedException;

    /**
     * Waits for loader to be ready with timeout handling and telemetry.
     * Uses a fifth of the timeout when called from main thread.
     *
     * @param request Request context for timeout telemetry
     */
    public void awaitWithTimeout(Request request) {
        try {
            // On the main thread the wait is cut to a fifth, e.g. the default 5000 ms becomes 1000
            // ms.
            int effectiveTimeout = isOnMainThread() ? timeoutMillis/5 : timeoutMillis;
            if (!awaitReady(effectiveTimeout)) {
                // A timeout is only logged; the caller continues regardless.
                TelemetryLogger.log(9130092, request, effectiveTimeout, (RequestInfo) null);
            }
        } catch (Throwable e) {
            // Interruption and any other error end the wait, so the caller proceeds as if the
            // wait had ended; an interruption keeps the thread's interrupt status.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            e.getMessage();
        }
    }

    // Thread utility methods

    /** Checks if currently running on main thread */
    public boolean isOnMainThread() {
        // True only on the thread that owns the main looper.
        return mainHandler.getLooper().getThread() == Thread.currentThread();
    }

    /** Executes runnable immediately if on main thread, else posts to main thread */
    public void runOnMainThread(Runnable runnable) {
        if (isOnMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** Executes runnable immediately if on main thread, else posts it to main thread under the given token */
    public void runOnMainThreadAt(Object token, Runnable runnable) {
        if (isOnMainThread()) {
            runnable.run();

        } else {
            // Posting at the current uptime runs it as soon as possible, but tagged with the token
            // so cancelPending can remove it.
            mainHandler.postAtTime(runnable, token, SystemClock.uptimeMillis());
        }
    }

    /** Cancels pending runnables with given token */
    public void cancelPending(Object token) {
        // Removes only runnables still queued; ones already run inline on the main thread are
        // unaffected.
        mainHandler.removeCallbacksAndMessages(token);
    }
}
