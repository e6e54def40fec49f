/*
 * Checks that permission requests are queued and asked one at a time under Robolectric. A request
 * already pending when the game starts is answered first through the system dialog's result, and
 * only then is the game's camera request shown. The answer helper plays the user: it takes the
 * next request-permissions intent the activity started and feeds a matching result back. Each call
 * therefore uses up exactly one pending dialog, in order.
 */
package com.nf.permission;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.nf.entry.GameEntry;
import com.nf.jni.JniService;
import com.nf.sample.SampleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PermissionMgrTest {
    /**
     * Extra keys the platform's permission-request intent uses for the asked names and for the
     * grant results; answer reads and writes them directly.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    @Test
    public void requestsAreAskedInTurnAndAnswered() {
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        String notify = Manifest.permission.POST_NOTIFICATIONS;
        String camera = Manifest.permission.CAMERA;
        assertFalse(JniService.CheckPermission(camera));

        // The push module asked for notifications at start; the game's request waits its turn.
        List<Object> results = new ArrayList<>();
        // The callback collects whatever the manager reports for the camera; it must stay empty
        // until the camera dialog itself is answered.
        GameEntry.Permission().needPermission(camera, results::add);
        // Granting through the shadow application is what makes the later CheckPermission calls
        // see the permission as held; the dialog result alone does not set it.
        shadowOf(app).grantPermissions(notify);
        assertArrayEquals(new String[]{notify}, answer(game, PERMISSION_GRANTED));
        assertTrue(results.isEmpty());
        assertTrue(JniService.CheckPermission(notify));
        assertEquals("true", JniService.customMethodByString("CheckPermission", "{\"permission\":\"" + notify + "\"}"));

        // The queued request is asked once the first one is answered.
        assertArrayEquals(new String[]{camera}, answer(game, PERMISSION_DENIED));
        // One report per answered request: a map from the permission to false, because the dialog
        // was answered with PERMISSION_DENIED.
        assertEquals(List.of(Map.of(camera, false)), results);
    }

    /** The user answers the system's permission dialog; returns the permissions it asked for. */
    private static String[] answer(Activity game, int grant) {
        // This fails if no activity was started for result, so calling answer with no dialog
        // pending fails the test.
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(NAMES);
        shadowOf(game).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, names).putExtra(RESULTS, new int[]{grant}));
        return names;
    }
}
