package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (Google's messaging service cannot be
 * reached here). getToken hands out a randomly generated registration token that stays the same
 * for the process; subscribeToTopic records the topic; send records the upstream message;
 * setAutoInitEnabled records the flag. Returned Tasks are real play-services Tasks that complete
 * later on the main looper, as a request to the service would.
 *
 * <p>Control surface for tests: {@link #subscribedTopics()}, {@link #sentMessages()},
 * {@link #autoInitEnabled()}, {@link #currentToken()}, {@link #failTokenRequests(Exception)},
 * {@link #failTopicRequests(Exception)}, {@link #resetForTest()}.
 */
public class FirebaseMessaging {
    /** Topic names allowed by FCM. */
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseMessaging sInstance;

    private final Set<String> mTopics = new LinkedHashSet<>();
    private final List<RemoteMessage> mSent = new ArrayList<>();
    private boolean mAutoInitEnabled = true;
    private String mToken;
    private Exception mTokenFailure;
    private Exception mTopicFailure;

    private FirebaseMessaging() {
    }

    /** The single instance for this process. */
    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    /** Records whether the token is generated automatically (true until set otherwise). */
    public void setAutoInitEnabled(boolean enable) {
        synchronized (this) {
            mAutoInitEnabled = enable;
        }
    }

    /**
     * Completes (on the main looper) with the registration token, generated on first use and kept
     * for the rest of the process. Fails with the exception set by
     * {@link #failTokenRequests(Exception)} while one is set.
     */
    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        post(() -> {
            Exception failure;
            String token = null;
            synchronized (this) {
                failure = mTokenFailure;
                if (failure == null) {
                    if (mToken == null) {
                        mToken = newToken();
                    }
                    token = mToken;
                }
            }
            if (failure != null) {
                source.setException(failure);
            } else {
                source.setResult(token);
            }
        });
        return source.getTask();
    }

    /**
     * Records the subscription and completes (on the main looper). A name FCM does not accept
     * fails with IllegalArgumentException; the exception set by
     * {@link #failTopicRequests(Exception)} fails it too, and the topic is then not recorded.
     */
    public Task<Void> subscribeToTopic(String topic) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(() -> {
            String name = topic != null && topic.startsWith("/topics/") ? topic.substring("/topics/".length()) : topic;
            if (name == null || !TOPIC_NAME.matcher(name).matches()) {
                source.setException(new IllegalArgumentException("Invalid topic name: " + topic));
                return;
            }
            Exception failure;
            synchronized (this) {
                failure = mTopicFailure;
                if (failure == null) {
                    mTopics.add(name);
                }
            }
            if (failure != null) {
                source.setException(failure);
            } else {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    /** Records an upstream message (nothing is sent). */
    public void send(RemoteMessage message) {
        synchronized (this) {
            mSent.add(message);
        }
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

    /** Test control: the messages given to send so far, oldest first (a copy). */
    public static List<RemoteMessage> sentMessages() {
        FirebaseMessaging instance = getInstance();
        synchronized (instance) {
            return new ArrayList<>(instance.mSent);
        }
    }

    /** Test control: the auto-init flag (true until setAutoInitEnabled changes it). */
    public static boolean autoInitEnabled() {
        FirebaseMessaging instance = getInstance();
        synchronized (instance) {
            return instance.mAutoInitEnabled;
        }
    }

    /** Test control: the registration token handed out so far, or null before the first getToken. */
    public static String currentToken() {
        FirebaseMessaging instance = getInstance();
        synchronized (instance) {
            return instance.mToken;
        }
    }

    /**
     * Test control: while {@code failure} is non-null every getToken call fails with it (as when
     * the service cannot be reached); null makes requests succeed again.
     */
    public static void failTokenRequests(Exception failure) {
        FirebaseMessaging instance = getInstance();
        synchronized (instance) {
            instance.mTokenFailure = failure;
        }
    }

    /**
     * Test control: while {@code failure} is non-null every subscribeToTopic call fails with it;
     * null makes requests succeed again.
     */
    public static void failTopicRequests(Exception failure) {
        FirebaseMessaging instance = getInstance();
        synchronized (instance) {
            instance.mTopicFailure = failure;
        }
    }

    /** Test control: drops the instance, its token, topics, sent messages and failures set. */
    public static synchronized void resetForTest() {
        sInstance = null;
    }
}
