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
 * <p>Control surface for tests: {@link #failTokenRequests(Exception)}, {@link #resetForTest()}.
 */
public class FirebaseInstallations {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseInstallations sInstance;

    private String mToken;
    private Exception mTokenFailure;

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
     * there is none yet or when {@code forceRefresh} is true. Fails with the exception set by
     * {@link #failTokenRequests(Exception)} while one is set.
     */
    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        TaskCompletionSource<InstallationTokenResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            Exception failure;
            String token = null;
            synchronized (this) {
                failure = mTokenFailure;
                if (failure == null) {
                    if (mToken == null || forceRefresh) {
                        mToken = newToken();
                    }
                    token = mToken;
                }
            }
            if (failure != null) {
                source.setException(failure);
            } else {
                source.setResult(new InstallationTokenResult(token));
            }
        });
        return source.getTask();
    }

    private static String newToken() {
        byte[] bytes = new byte[48];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ---- control surface for tests ----

    /**
     * Test control: while {@code failure} is non-null every getToken call fails with it (as when
     * the service cannot be reached); null makes requests succeed again.
     */
    public static void failTokenRequests(Exception failure) {
        FirebaseInstallations instance = getInstance();
        synchronized (instance) {
            instance.mTokenFailure = failure;
        }
    }

    /** Test control: drops the instance, its token and any failure set. */
    public static synchronized void resetForTest() {
        sInstance = null;
    }
}
