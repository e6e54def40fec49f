/*
 * The registration token is made locally and kept only in memory, so each process gets a new one
 * and onNewToken is never called; the real client keeps its token across restarts.
 * setAutoInitEnabled and send ignore their arguments, whereas the real client stores the flag and
 * hands the message to Google Play services for delivery.
 */
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (Google's messaging service cannot be
 * reached here). getToken hands out a randomly generated registration token that stays the same
 * for the process; subscribeToTopic records the topic. No test reads upstream messages or the
 * auto-init flag, so send and setAutoInitEnabled keep nothing. Returned Tasks are real
 * play-services Tasks that complete later on the main looper, as a request to the service would.
 *
 * <p>Control surface for tests: {@link #subscribedTopics()}, {@link #currentToken()},
 * {@link #resetForTest()}.
 */
public class FirebaseMessaging {
    /** Topic names allowed by FCM. */
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseMessaging sInstance;

    private final Set<String> mTopics = new LinkedHashSet<>();
    private String mToken;

    private FirebaseMessaging() {
    }

    /** The single instance for this process. */
    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    /** Whether the token is generated automatically; not kept (see above). */
    public void setAutoInitEnabled(boolean enable) {
    }

    /**
     * Completes (on the main looper) with the registration token, generated on first use and kept
     * for the rest of the process.
     */
    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        post(() -> {
            String token;
            synchronized (this) {
                if (mToken == null) {
                    mToken = newToken();
                }
                token = mToken;
            }
            source.setResult(token);
        });
        return source.getTask();
    }

    /**
     * Records the subscription and completes (on the main looper). A name FCM does not accept
     * fails with IllegalArgumentException.
     */
    public Task<Void> subscribeToTopic(String topic) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(() -> {
            String name = topic != null && topic.startsWith("/topics/") ? topic.substring("/topics/".length()) : topic;
            if (name == null || !TOPIC_NAME.matcher(name).matches()) {
                source.setException(new IllegalArgumentException("Invalid topic name: " + topic));
                return;
            }
            synchronized (this) {
                mTopics.add(name);
            }
            source.setResult(null);
        });
        return source.getTask();
    }

    /** An upstream message: nothing is sent, and it is not kept (see above). */
    public void send(RemoteMessage message) {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String newToken() {
        byte[] bytes = new byte[105];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ---- control surface for tests ----

    /** Test control: the topics subscribed so far, in order (a copy). */
    public static Set<String> subscribedTopics() {
        FirebaseMessaging instance = getInstance();
        synchronized (instance) {
            return new LinkedHashSet<>(instance.mTopics);
        }
    }

    /** Test control: the registration token handed out so far, or null before the first getToken. */
    public static String currentToken() {
        FirebaseMessaging instance = getInstance();
        synchronized (instance) {
            return instance.mToken;
        }
    }

    /** Test control: drops the instance, its token and topics. */
    public static synchronized void resetForTest() {
        sInstance = null;
    }
}
