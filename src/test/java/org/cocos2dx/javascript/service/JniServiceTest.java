/*
 * Robolectric test of the static JniService bridge that a Cocos game script calls. Its calls must
 * reach the SDK modules registered in GameEntry.Adapter(), and its channel, network and splash
 * queries must answer from app state. Game counts InitSdk calls, while Ads, Pay and Firebase
 * record what reaches them. The order of steps matters: calls made before the modules are added
 * reach nothing, and calls made after them show up in the recorded lists.
 */
package org.cocos2dx.javascript.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.nf.ad.base.AdBase;
import com.nf.analytics.FBBase;
import com.nf.common.core.R;
import com.nf.entry.GameEntry;
import com.nf.jni.JniBase;
import com.nf.pay.PayBase;
import com.nf.sample.SampleCocosActivity;
import com.nf.util.AppInfoUtil;
import com.nf.util.NFBundle;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JniServiceTest {

    /** The Cocos sample game, whose InitSdk is counted. */
    public static class Game extends SampleCocosActivity {
        /**
         * One forwarded call leaves this at 1, so starting the activity did not count any InitSdk
         * call here.
         */
        int initSdk;

        @Override
        public void InitSdk() {
            initSdk++;
        }
    }

    /** Modules as the SDK registers them, recording what the game's script asks of them. */
    static class Ads extends AdBase {
        final List<String> calls = new ArrayList<>();

        /**
         * Reports an ad as ready only for type 4, so checkAd(4, "rv") gives true once the module
         * is registered.
         */
        @Override public boolean checkAD(int type, String id) { calls.add("check:" + type + "/" + id); return type == 4; }
        @Override public void showAd(int type, String id) { calls.add("show:" + type + "/" + id); }
        @Override public void closeAd(int type) { calls.add("close:" + type); }
    }

    static class Pay extends PayBase {
        final List<String> calls = new ArrayList<>();

        @Override public void purchaseInAppOreSubs(int payId) { calls.add("buy:" + payId); }
        @Override public void checkSubscribeState() { calls.add("checkSubs"); }
    }

    static class Firebase extends FBBase {
        final List<String> events = new ArrayList<>();

        /**
         * Records the event name followed by the bundle's map, so "level_end" with level 3 becomes
         * "level_end{level=3}".
         */
        @Override public void onEvent(String name, NFBundle data) { events.add(name + data.getMap()); }
    }

    @Test
    public void gameScriptReachesTheSdk() throws Exception {
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        // Runs the start-up work the activity posted before the delegate is checked.
        ShadowLooper.idleMainLooper();
        Ads ads = new Ads();
        Pay pay = new Pay();
        Firebase firebase = new Firebase();

        // Init made the game's JniService the SDK's delegate: the SDK's InitSdk reaches the game.
        assertSame(JniService.getInstance(), JniBase.getDelegate());
        // Fully qualified because the plain name JniService here means this package's class, not
        // com.nf.jni.JniService.
        com.nf.jni.JniService.InitSdk(1);
        assertEquals(1, game.initSdk);

        // Before the modules are registered the calls are dropped.
        assertFalse(JniService.checkAd(4, "rv"));
        JniService.showAd(4, "rv");
        JniService.JniPay(7);
        // From here on, the same calls as before reach the recorders registered under these keys.
        GameEntry.Adapter().addAdapters("nf_ad", ads);
        GameEntry.Adapter().addAdapters("nf_google_pay", pay);
        GameEntry.Adapter().addAdapters("nf_firebase", firebase);
        assertTrue(JniService.checkAd(4, "rv"));
        JniService.showAd(4, "rv");
        JniService.closeAd(2);
        JniService.JniPay(7);
        JniService.JniCheckSubs();
        // Only calls made after registration are listed, so the earlier showAd and JniPay(7)
        // reached no module.
        assertEquals(List.of("check:4/rv", "show:4/rv", "close:2"), ads.calls);
        // JniPay(7) arrives as purchaseInAppOreSubs(7), and JniCheckSubs arrives as
        // checkSubscribeState.
        assertEquals(List.of("buy:7", "checkSubs"), pay.calls);

        // Only a ShuShu key whose value holds "true" is left out; kv that is no JSON object sends nothing.
        JniService.onEventCount("level_end", "{\"level\":\"3\",\"ShuShu\":\"true\"}");
        JniService.onEventCount("shop", "{\"ShuShu\":\"no\"}");
        // An empty kv still sends the event, with empty data, which gives "start{}".
        JniService.onEventCount("start", "");
        // "[1]" is a JSON array, so parsing throws and no "bad" event is recorded.
        assertThrows(JSONException.class, () -> JniService.onEventCount("bad", "[1]"));
        assertEquals(List.of("level_end{level=3}", "shop{ShuShu=no}", "start{}"), firebase.events);

        // A channel holding the MiGP value is reported as GP.
        assertEquals("GooglePlay", JniService.GetChannel());
        AppInfoUtil.SetChannelId("GP_MI_2");
        assertEquals("GooglePlay", JniService.GetChannel());
        AppInfoUtil.SetChannelId("Amazon");
        // A channel without the MiGP value comes back unchanged.
        assertEquals("Amazon", JniService.GetChannel());

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // GetNetwork is expected to return the active network's type name, which the test sets to
        // "WIFI" by reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals("WIFI", JniService.GetNetwork());
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, GetNetwork answers "none".
        assertEquals("none", JniService.GetNetwork());

        View splash = game.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // hideSplash takes effect only once the main looper runs, so the splash is checked after
        // idling.
        JniService.hideSplash();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, splash.getVisibility());
    }
}
