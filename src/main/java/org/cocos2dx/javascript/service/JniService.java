/*
 * Bridges game-side calls to the platform SDKs through the shared GameEntry adapter: ad requests
 * go to the ad base registered as "nf_ad", purchases and subscription checks go to the pay base,
 * and analytics events go to the FB base and RBI. The singleton registers itself as the JniBase
 * delegate in Init, which also stores the activity in static state. Init must run before InitSdk
 * does anything and before GetNetwork, which dereferences the stored activity.
 */
package org.cocos2dx.javascript.service;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.nf.ad.base.AdBase;
import com.nf.constant.NFChannel;
import com.nf.entry.GameEntry;
import com.nf.jni.JniBase;
import com.nf.pay.PayBase;
import com.nf.util.AppInfoUtil;
import com.nf.util.NFBundle;
import com.nf.util.NFString;

import java.util.Iterator;

import org.cocos2dx.javascript.base.BaseAppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class JniService extends JniBase {
    private static JniService instance;
    private static BaseAppActivity mActivity = null;
    private static ConnectivityManager connectivityManager = null;

    public static JniService getInstance() {
        if (null == instance) {
            instance = new JniService();
        }
        return instance;
    }

    /**
     * Registers the static instance field, so call it as getInstance().Init(...); otherwise a null
     * delegate is set.
     */
    public void Init(BaseAppActivity activity) {
        JniService.mActivity = activity;
        setDelegate(instance);
        JniService.mActivity = activity;
    }

    @Override
    public void InitSdk(int key) {
        // Does nothing until Init has stored an activity.
        if (null != mActivity) mActivity.InitSdk();
    }

    /**
     * Any channel id containing the MiGP value is reported as the GP value; other ids are returned
     * unchanged.
     */
    public static String GetChannel() {
        if (AppInfoUtil.GetChannelId().contains(NFChannel.MiGP.value()))
            return NFChannel.GP.value();
        else return AppInfoUtil.GetChannelId();
    }

    /**
     * Reports false when no "nf_ad" ad base is registered, so callers treat it as no ad ready.
     */
    public static boolean checkAd(final int type, final String id) {
        AdBase adBase = GameEntry.Adapter().getAdBase("nf_ad");
        if (adBase != null) {
            return adBase.checkAD(type, id);
        } else {
            return false;
        }
    }

    public static void showAd(final int type, final String scene) {
        AdBase adBase = GameEntry.Adapter().getAdBase("nf_ad");
        if (adBase != null) {
            Log.i("nf_admob", "showAd: :::" + type + ">>>> ::" + scene);
            adBase.showAd(type, scene);
        }
    }

    /**
     * An empty kv adds no parameters. For {"ShuShu":"true","lv":"3"} only lv=3 is forwarded,
     * because a ShuShu key whose value contains "true" is dropped.
     */
    public static void onEventCount(String event, String kv) throws JSONException {
        NFBundle bundle = NFBundle.Create();
        if (!kv.isEmpty()) {
            JSONObject jsonObject = new JSONObject(kv);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                if(!(NFString.Equals(key,"ShuShu") && value.contains("true"))) {
                    bundle.putBundle(key, value);
                }
            }
        }
        if (GameEntry.FBBase() != null) {
           GameEntry.FBBase().onEvent(event,bundle);
        }
        // A level_end event also notifies RBI, after the FB event is sent.
        if (event.equals("level_end")) {
            GameEntry.RBI().levelEnd();
        }
        JniBase.getDelegate();
        bundle.recycle();
    }

    public static void closeAd(final int type) {
        AdBase adBase = GameEntry.Adapter().getAdBase("nf_ad");
        if (adBase != null)
            adBase.closeAd(type);
    }

    public static void MoreGame() {
    }

    /**
     * Silently ignored when no pay base is registered.
     */
    public static void JniPay(int id) {
        PayBase payBase = GameEntry.Adapter().getPayBase();
        if (null == payBase) return;
        payBase.purchaseInAppOreSubs(id);
    }

    public static void JniCheckSubs() {
        PayBase payBase = GameEntry.Adapter().getPayBase();
        if (null == payBase) return;
        payBase.checkSubscribeState();
    }

    /**
     * The connectivity manager is fetched once and cached. The method returns the active network's
     * type name, or "none" when nothing is connected.
     */
    public static String GetNetwork() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) mActivity.getSystemService(BaseAppActivity.getContext().CONNECTIVITY_SERVICE);
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        String net = "";
        if (info != null && info.isConnected()) {
            net = info.getTypeName();
        } else {
            net = "none";
        }
        return net;
    }

    public static void hideSplash() {
        GameEntry.ActivityMgr().closeSplash();
    }
}
