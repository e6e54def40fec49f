/*
 * Starts the sample game under Robolectric and checks three things: the ad module registered as
 * "nf_ba_ad" is the BDAdMgr singleton, its SDK started with the configured app id, and a
 * successful init was logged under that tag.
 */
package com.nf.bd.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cc.galvizo.android.proxy.api.GalviZoConfig;

import com.nf.entry.GameEntry;
import com.nf.sample.SampleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BDAdMgrTest {
    @Test
    public void initStartsTheGalvizoSdkWithTheConfiguredAppId() {
        Robolectric.buildActivity(SampleGameActivity.class).setup();
        // Runs the tasks queued on the main looper during setup, so that init work posted from
        // onCreate has finished before the asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertSame(BDAdMgr.getInstance(), GameEntry.Adapter().getAdBase("nf_ba_ad"));
        assertEquals("sample_bd_appsid", GalviZoConfig.startedAppsid());
        assertTrue(ShadowLog.getLogsForTag("nf_ba_ad").stream().anyMatch(l -> l.msg.contains("initSdk success")));
    }
}
