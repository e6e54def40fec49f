/*
 * Checks the in-game upgrade alert end to end. Remote config supplies the update JSON, then the
 * sample game and Firebase start, and the alert built from that JSON is inspected and its update
 * button clicked. Title, content and button text are read from fixed view ids. The click must
 * start an activity whose data is the JSON's url.
 */
package com.nf.activity;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nf.common.core.R;
import com.nf.entry.GameEntry;
import com.nf.firebase.core.FirebaseManager;
import com.nf.sample.SampleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpgradeAlertTest {

    @Test
    public void upgradeAlertFromRemoteConfigOpensTheStore() {
        // The server values are set before the activity and FirebaseManager.Init run, so the fetch
        // made at Init sees this JSON instead of the remote_config_defaults entries.
        FirebaseRemoteConfig.setServerValues(Map.of("app_update_info", "{\"title\":\"New version\","
                + "\"content\":\"Bug fixes\",\"sureBtnTitle\":\"Update\",\"forceUpdate\":true,"
                + "\"url\":\"https://example.com/store\"}"));
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        FirebaseManager.Init(com.nf.sample.R.xml.remote_config_defaults, null);
        // Five seconds of looper time let the queued remote-config work finish before the alert is
        // requested.
        ShadowLooper.idleMainLooper(5, SECONDS);

        GameEntry.ActivityMgr().customUpgrade();
        ShadowLooper.idleMainLooper();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("New version", ((TextView) alert.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Bug fixes", ((TextView) alert.findViewById(R.id.txtContent)).getText().toString());
        // A forced update offers only the update button, which keeps the alert up.
        assertEquals(View.GONE, alert.findViewById(R.id.btnCancel).getVisibility());
        TextView update = alert.findViewById(R.id.btnAccept1);
        assertEquals("Update", update.getText().toString());
        update.performClick();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity takes the first intent started from the game activity, so the
        // store intent the click fired is matched by its data string.
        assertEquals("https://example.com/store", shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(alert.isShowing());
    }
}
