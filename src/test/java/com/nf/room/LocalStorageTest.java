/*
 * Verifies that settings persist under Robolectric. NFSetting values are expected to land in the
 * nf_setting shared-preferences XML on disk. Database-backed settings are expected to be read back
 * after the application is created again and GameEntry starts over.
 */
package com.nf.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nf.entry.GameEntry;
import com.nf.util.NFSetting;
import com.nf.util.debug.NFDebug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    @Test
    public void settingsAreWrittenToDisk() throws Exception {
        NFSetting.SetString("nf_user_data", "{\"roleId\":\"r1\"}");
        NFSetting.SetInt("NF_pay_id", 3);
        // Runs pending main-looper tasks, so a write posted there has happened before the file is
        // polled.
        ShadowLooper.idleMainLooper();
        Application app = RuntimeEnvironment.getApplication();
        File prefs = new File(app.getDataDir(), "shared_prefs/nf_setting.xml");
        // The file may be written off the test thread, so the test polls for it instead of reading
        // at once.
        waitFor(prefs);
        String xml = new String(Files.readAllBytes(prefs.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("NF_pay_id") && xml.contains("roleId"));
        assertEquals(3, NFSetting.GetInt("NF_pay_id"));
    }

    @Test
    public void roomSettingsSurviveARestart() {
        AppDatabaseMgr db = GameEntry.Database();
        // A fresh process starts without this flag, so the first read is false.
        assertFalse(db.findSettingBoolValue("gm_debug"));
        db.updateSettingBoolValue("gm_debug", true);
        db.updateSettingStringValue("UserAttribution", "organic");
        assertTrue(db.findSettingBoolValue("gm_debug"));

        // A new process (the test application clears the process state on create): the SDK
        // starts again and UserMgr.init reads the flag from the database.
        RuntimeEnvironment.getApplication().onCreate();
        GameEntry.init();
        assertTrue(GameEntry.UserMgr().getDebug());
        assertTrue(NFDebug.IsDebug());
    }

    private static void waitFor(File file) throws InterruptedException {
        // Polls at most 50 times at 20 ms, about one second, and then returns silently; a file
        // that is still missing fails at the read below, not here.
        for (int i = 0; i < 50 && !file.exists(); i++) {
            Thread.sleep(20);
        }
    }
}
