/*
 * Loads one native library at most once per process, logs each load attempt, and hands out script
 * engines only after the load has succeeded. The first requestLoad call claims loadStarted and
 * runs loadLibrary, moving it to BackgroundExecutor when called on the main thread; later calls
 * return at once. The loaded flag is set by drainPending after System.loadLibrary returns, and
 * isLoaded and createEngine read it. readyLatch is counted down only by shutdown, which releases
 * threads blocked in awaitReady.
 */
package com.lormetix.adn.nativeloader;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.lormetix.adn.core.BackgroundExecutor;
import com.lormetix.adn.core.EventLogger;
import com.lormetix.adn.util.TaskRunner;
import com.lormetix.adn.util.FileContents;
import com.lormetix.adn.text.Charsets2;
import com.lormetix.adn.diagnostics.Diagnostics;
import com.lormetix.adn.app.AppInfoHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NativeLibraryLoader extends LoaderBase {

    /**
     * Set only by drainPending after a successful load; a failed load leaves it false.
     */
    public final AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Claimed with compareAndSet by the first requestLoad caller and never reset, so after a
     * failed load later requests do not start another attempt.
     */
    public final AtomicBoolean loadStarted = new AtomicBoolean(false);

    public final ArrayList pendingTasks = new ArrayList();
    /**
     * Replaced with null by shutdown, and awaitReady treats null as ready.
     */
    public volatile CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * Passed as the level argument of every EventLogger call in this class.
     */
    public int reportLevel = 999;


    /**
     * Holds the encoded name until the constructor replaces it with its decoded form; being
     * static, each new instance decodes the current value again.
     */
    public static String libraryName = "YWRzdXJnZXFqcw==";

    public NativeLibraryLoader() {
        try {
            // A decode failure is swallowed and leaves the static name unchanged.
            String decoded = new String(Base64.decode(libraryName, 10), Charsets2.DEFAULT);
            NativeLibraryLoader.libraryName = decoded;
        } catch (Exception e) {
        }
    }

    /**
     * Neither parameter is read here; the result depends only on the two flags and the calling
     * thread.
     */
    public void requestLoad(Callback callback, boolean isTelemetry) {
        if (isLoaded()) {
            return;
        }
        if (!this.loadStarted.compareAndSet(false, true)) {
            return;
        }
        // Running System.loadLibrary off the main thread keeps the UI thread unblocked during the
        // load.
        if (isOnMainThread()) {
            BackgroundExecutor.executor.submit(new Runnable() {
                @Override
                public void run() {
                    loadLibrary();
                }
            });
        } else {
            loadLibrary();
        }
    }

    @Override
    public void shutdown() {
        this.requestLoad(null, true);
        // The field is read into a local first so a concurrent shutdown that nulls it cannot cause
        // a null dereference here.
        CountDownLatch latch = this.readyLatch;
        if (latch != null) {
            latch.countDown();
            this.readyLatch = null;
        }
    }


    @Override
    public boolean isLoaded() {
        return loaded.get();
    }

    public final void loadLibrary() {
        if (isLoaded()) {
            return;
        }
        EventLogger.log(9130028, this.reportLevel);

        try {
            System.loadLibrary(NativeLibraryLoader.libraryName);
            drainPending();
            EventLogger.log(9130039, this.reportLevel);
        } catch (Throwable e) {
            Diagnostics.getInstance().recordFailure();
            EventLogger.log(9130029, this.reportLevel, 3, Log.getStackTraceString(e), this.findLibraryPath(NativeLibraryLoader.libraryName));
        }
    }


    public final void drainPending() {
        loaded.compareAndSet(false, true);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Iterator iterator = pendingTasks.iterator();
                if (iterator.hasNext()) {
                    PendingCallbacks.cast(iterator.next());
                    throw null;
                }
                NativeLibraryLoader.this.pendingTasks.clear();
            }
        });
    }

    @Override
    public boolean awaitReady(int timeoutMillis) throws InterruptedException {
        CountDownLatch latch = this.readyLatch;
        // A null latch means shutdown has already run; otherwise await returns false when
        // timeoutMillis passes with the latch still unreleased.
        return latch == null || latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public ScriptEngine createEngine() {
        // A new QuickJsBridge is built for each call, and null is returned when its QuickJS
        // instance could not be created.
        if (isLoaded()) {
            ScriptEngine engine = new QuickJsBridge();
            return engine.isAvailable() ? engine : null;
        }
        // Before the load completes this starts the load and returns null, so callers must call
        // again later to get an engine.
        this.requestLoad(null, false);
        return null;
    }


    public interface Callback {
    }


    /**
     * Returns an empty string when no Context is held or any step throws; otherwise it returns
     * what FileContents.read gives for lib<name>.so in the app's native library directory.
     */
    public final String findLibraryPath(String libName) {
        try {
            Context context = AppInfoHolder.getInstance().getContext();
            if (context == null) {
                return "";
            }
            String nativeLibDir = context.getApplicationInfo().nativeLibraryDir;
            File libFile = new File(nativeLibDir, "lib" + libName + ".so");
            return FileContents.read(libFile);
        } catch (Throwable ignored) {
            return "";
        }
    }
}
