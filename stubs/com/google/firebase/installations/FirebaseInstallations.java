/*
 * Tokens are random strings made locally, with no expiry and kept only in memory, so a new process
 * or resetForTest starts without one; the real service issues tokens from its backend and caches
 * them on disk per installation.
 */
package com.google.firebase.installations;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Stand-in for Firebase Installations' FirebaseInstallations (Google's installation service
 * cannot be reached here). getToken hands out a randomly generated auth token; the same token is
 * returned until a call forces a refresh. The returned Task is a real play-services Task that
 * completes later on the main looper, as a request to the service would.
 *
 * <p>Control surface for tests: {@link #resetForTest()}.
 */
public class FirebaseInstallations {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseInstallations sInstance;

    private String mToken;

    private FirebaseInstallations() {
    }

    /** The single instance for this process. */
    public static synchronized FirebaseInstallations getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstallations();
        }
        return sInstance;
    }

    /**
     * Completes (on the main looper) with the current auth token; a new token is generated when
     * there is none yet or when {@code forceRefresh} is true.
     */
    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        TaskCompletionSource<InstallationTokenResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            String token;
            synchronized (this) {
                if (mToken == null || forceRefresh) {
                    mToken = newToken();
                }
                token = mToken;
            }
            source.setResult(new InstallationTokenResult(token));
        });
        return source.getTask();
    }

    private static String newToken() {
        byte[] bytes = new byte[48];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ---- control surface for tests ----

    /** Test control: drops the instance and its token. */
    public static synchronized void resetForTest() {
        sInstance = null;
    }
}
