/*
 * Tests how ConfigService loads its configuration. Application start is expected to have read the
 * configuration asset already, and the getters return its values. An absent asset only sets
 * findConfig false. The failure is reported later by findConfigErrorLog, as an exception published
 * on the FBCrashlytics event track.
 */
package com.nf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigServiceTest {

    @Test
    public void applicationStartLoadsTheConfigAsset() {
        ConfigService config = GameEntry.ConfigService();
        assertTrue(config.findConfig);
        assertEquals("support@example.com", config.getOtherString("feedback_email"));
        assertTrue(config.getOtherBool("lib_ad_open_splash"));
        assertEquals(60, config.getOtherInteger("lib_firebase_timeout"));
        // An absent integer key reads as 0; it does not throw.
        assertEquals(0, config.getOtherInteger("no_such_key"));
        assertNotNull(config.getConfig().getJSONObject("ParamKeyValue"));
        assertEquals("app_update_long", config.getParam("app_update_long"));
        // A key the section lacks falls back to the key itself.
        assertEquals("no_such_key", config.getParam("no_such_key"));
    }

    @Test
    public void missingAssetIsReportedNotThrown() {
        List<Object> reported = new ArrayList<>();
        // Collects the objects published on FBCrashlytics; the test expects exactly one report, an
        // exception naming the missing asset.
        GameEntry.Event().subscribe(EventTrack.FBCrashlytics, event -> reported.add(event.getObject()));
        Application app = RuntimeEnvironment.getApplication();

        ConfigService config = new ConfigService();
        config.onCreate(app, "no_such_config.json");
        assertFalse(config.findConfig);
        // Cleared so that only what findConfigErrorLog publishes is counted, not anything onCreate
        // may already have posted.
        reported.clear();

        config.findConfigErrorLog();
        assertEquals(1, reported.size());
        assertTrue(((Exception) reported.get(0)).getMessage().contains("no_such_config.json"));
        // Reading a broken configuration answers empty, it does not throw.
        assertEquals("", config.getOtherString("feedback_email"));
    }
}
