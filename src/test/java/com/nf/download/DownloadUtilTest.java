/*
 * Checks the update download path against a real HTTP server on localhost. A good package is
 * written to app storage, handed to the installer by a file-provider URI, and then the app exits.
 * A truncated transfer shows a failure toast and closes the progress dialog without installing,
 * and the app exits after that. A replacement SecurityManager turns System.exit into a recorded
 * status plus a SecurityException, so the test JVM survives. The download runs off the main
 * thread, so the tests poll with real sleeps. A last test checks the toast helper's gravity and
 * text.
 */
package com.nf.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.nf.common.core.R;
import com.nf.sample.SampleGameActivity;
import com.nf.util.CustomToast;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {
    /**
     * Exit statuses passed to System.exit, in call order; the exit guard fills it.
     */
    private final List<Integer> mExits = new ArrayList<>();
    private HttpServer mServer;
    private SecurityManager mPrevious;

    /** The update server (on this machine) and a guard that records, and stops, the app's exit. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port; url() reads back the port actually bound.
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.start();
        mPrevious = System.getSecurityManager();
        // Both checkPermission overrides allow everything. Only checkExit is changed: it records
        // the status and throws, so System.exit never ends the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                mExits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void tearDown() {
        // Puts back the previous manager (often null), so that later tests can exit normally.
        System.setSecurityManager(mPrevious);
        mServer.stop(0);
    }

    private String url(String path) {
        return "http://localhost:" + mServer.getAddress().getPort() + path;
    }

    /**
     * Polls up to 500 times with 10 ms real sleeps (about 5 s) while the download runs on its own
     * thread. It returns the first started intent, or null once the progress dialog has closed
     * without one. It fails if neither happens in time.
     */
    private static Intent awaitStarted(SampleGameActivity game) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(game).getNextStartedActivity();
            if (intent != null || !ShadowDialog.getLatestDialog().isShowing()) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("download did not finish");
    }

    @Test
    public void updateIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Byte i holds i cast to byte, so the pattern repeats every 256 bytes. A dropped or
        // misplaced chunk makes the array comparison below fail.
        byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        mServer.createContext("/game.apk", exchange -> {
            // Content length is sent up front, so the client knows the full size to expect and can
            // compute progress.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        // Drops activities started during game setup, so only the installer intent can be found
        // later.
        shadowOf(game).clearNextStartedActivities();
        DownloadUtil.getInstance().init(game, url("/game.apk"));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

        Intent install = awaitStarted(game);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file-provider URI's "download" path maps to the "magkare" folder under the files dir
        // checked next. The file is named after the package.
        assertEquals("content://com.nf.sample.fileProvider/download/com.nf.sample.apk", install.getDataString());
        File file = new File(game.getFilesDir(), "magkare/com.nf.sample.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(100, progress.getProgress());
        // Exactly one exit, with status 0, follows the handoff to the installer.
        assertEquals(List.of(0), mExits);
    }

    @Test
    public void failedDownloadTellsTheUserAndExits() throws Exception {
        // The connection drops halfway: the partial package is not installed.
        mServer.createContext("/broken.apk", exchange -> {
            // The header promises 20000 bytes but only 10000 are sent before closing, so the
            // client sees a short body and must treat the download as failed.
            exchange.sendResponseHeaders(200, 20000);
            exchange.getResponseBody().write(new byte[10000]);
            exchange.getResponseBody().flush();
            exchange.close();
        });
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        shadowOf(game).clearNextStartedActivities();
        DownloadUtil.getInstance().init(game, url("/broken.apk"));
        assertNull(awaitStarted(game));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("安装失败，请重试", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tvCustomToast)).getText().toString());
        // The exit is queued on the main looper. Idling one second runs it, and the guard's
        // SecurityException escapes from idleMainLooper, which is why it is caught here.
        try {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        } catch (SecurityException expected) {
            // the stopped exit
        }
        assertEquals(List.of(0), mExits);
    }

    @Test
    public void customToastShowsItsText() {
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        shadowOf(game).clearNextStartedActivities();
        CustomToast.INSTANCE.showToast(game, "Saved");
        Toast toast = ShadowToast.getLatestToast();
        // showToast centres the toast, and its text sits in the custom layout's tvCustomToast
        // view.
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertEquals("Saved", ((TextView) toast.getView().findViewById(R.id.tvCustomToast)).getText().toString());
        CustomToast.INSTANCE.cancelToast();
        CustomToast.INSTANCE.showToastBottom(game, "Bottom");
        assertEquals(Gravity.BOTTOM, ShadowToast.getLatestToast().getGravity());

        // makeText_UiThread posts its work to the UI thread, so the looper must idle before the
        // plain toast exists.
        CustomToast.makeText_UiThread(game, "Plain");
        ShadowLooper.idleMainLooper();
        assertEquals("Plain", ShadowToast.getTextOfLatestToast());
    }
}
