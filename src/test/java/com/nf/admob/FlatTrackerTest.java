/*
 * Tests FlatTracker's install postback against an https handler that lives inside the test JVM. A
 * URL stream handler factory answers requests to HOST with an HttpURLConnection that records
 * method, url and Accept header and returns the settable status; other hosts go to the JDK
 * handler. Each test starts a tracker and waits on the answered semaphore, which is released at
 * disconnect. It then checks the recorded request and the FlatInstall setting, which decides
 * whether a later start sends the postback again.
 */
package com.nf.admob;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.util.NFBundle;
import com.nf.util.NFSetting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class FlatTrackerTest {
    private static final String HOST = "pb.mobshark.net";
    /** The requests the tracker's host received, and its answer: played in this JVM, nothing leaves it. */
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Gets one permit per disconnect, so tryAcquire waits until a postback has completed. start
     * drains it first.
     */
    private static final Semaphore answered = new Semaphore(0);
    /**
     * Volatile because getResponseCode reads it on whichever thread the tracker makes its request
     * from, not the test thread.
     */
    private static volatile int status;

    @BeforeClass
    public static void playTheTrackerHost() throws Exception {
        // Other hosts keep the JDK's own https handler, taken from a URL made before the factory.
        URL jdkHttps = new URL("https://localhost/");
        // Returning null for any other protocol leaves that protocol with its default handler.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws java.io.IOException {
                if (!HOST.equals(url.getHost())) {
                    // A URL built against a same-protocol context takes the context's handler, so
                    // this reaches the JDK https handler without calling back into the factory.
                    return new URL(jdkHttps, url.toExternalForm()).openConnection();
                }
                return new HttpURLConnection(url) {
                    @Override public void connect() { }
                    @Override public boolean usingProxy() { return false; }
                    @Override public int getResponseCode() {
                        // The request is recorded when the tracker reads the response code, and
                        // the status it gets decides whether the install is stored.
                        requests.add(getRequestMethod() + " " + url + " " + getRequestProperty("Accept"));
                        return status;
                    }
                    @Override public InputStream getInputStream() { return new ByteArrayInputStream("{}".getBytes()); }
                    @Override public void disconnect() { answered.release(); }
                };
            }
        });
    }

    private final List<String> firebase = new ArrayList<>();

    private void start(String bundle, String cid) throws InterruptedException {
        // Leftover permits and requests from an earlier start are cleared, so the waits and
        // assertions see only this start.
        answered.drainPermits();
        requests.clear();
        // As AdmobMgr starts it with the Admob config's lib_flat_bundle and lib_flat_cid.
        new FlatTracker().InitData(bundle, cid);
    }

    @Test
    public void installPostbackCarriesTheDeviceAdvertisingIdAndIsSentOnce() throws Exception {
        GameEntry.Event().subscribe(EventTrack.FirebaseEvent,
                e -> firebase.add(e.getString(0) + "=" + ((NFBundle) e.getObject(1)).getString("value")));
        status = 200;
        start("com.nf.sample", "sample_cid");
        // The id comes from Play services on a lookup thread; until it is there, the tracker looks
        // again every 3 seconds.
        boolean sent = false;
        // Up to ten rounds, each waiting 300 ms of real time for the postback and then advancing
        // the looper 3 s for the tracker's next look, about 30 s of looper time in all.
        for (int i = 0; i < 10 && !(sent = answered.tryAcquire(300, MILLISECONDS)); i++) {
            ShadowLooper.idleMainLooper(3, SECONDS);
        }
        assertTrue(sent);
        String gaid = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId();
        assertEquals(List.of("GET https://" + HOST + "/api/tracker/tracking/post_back?gaid=" + gaid + "&bundle=com.nf.sample"
                + "&cid=sample_cid&action=install application/json"), requests);
        assertTrue(NFSetting.GetBool("FlatInstall"));
        assertEquals(List.of("Flat_gaid=" + gaid), firebase);

        // A later start sends nothing once the install is recorded.
        start("com.nf.sample", "sample_cid");
        ShadowLooper.idleMainLooper(3, SECONDS);
        // A full second with no disconnect means no request was made at all.
        assertFalse(answered.tryAcquire(1, SECONDS));
        assertTrue(requests.isEmpty());
    }

    @Test
    public void failedPostbackIsSentAgainOnTheNextStart() throws Exception {
        // An id is already stored under AdvertisingId, so this test waits only on answered and
        // does not run the looper.
        NFSetting.SetString("AdvertisingId", "gaid-2");
        // A 503 leaves FlatInstall false, so the next start sends again. Each start clears
        // requests, so a size of 1 means exactly one request per start.
        status = 503;
        start("b", "c");
        assertTrue(answered.tryAcquire(5, SECONDS));
        assertEquals(1, requests.size());
        assertFalse(NFSetting.GetBool("FlatInstall"));

        status = 200;
        start("b", "c");
        assertTrue(answered.tryAcquire(5, SECONDS));
        assertEquals(1, requests.size());
        assertTrue(NFSetting.GetBool("FlatInstall"));
    }
}
