package com.nf.activity;

import android.os.Bundle;
import android.os.Message;

import com.nf.ad.base.AdBase;
import com.nf.ad.data.AdParam;
import com.nf.adapter.NFBaseAdapter;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.pay.PayBase;

/**
 * Routes main-thread messages by their what code. Codes not listed fall through to the registered
 * callback, and some of them also go on to an ad adapter.
 */
public class ActivityMgr_Handler extends ActivityMgr_Base{
    public void myHandleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                GameEntry.Adapter().initPush();
                break;
            case 1008:
                GameEntry.ConfigService().findConfigErrorLog();
                break;
            case 6000:
                break;
            case 6401:
                NFBaseAdapter nfBaseAdapter = GameEntry.Adapter().getBase("nf_fcm");
                if (nfBaseAdapter != null) {
                    nfBaseAdapter.handlePushData(true);
                }
                break;
            case 6100:
                GameEntry.Adapter().initGooglePlayCoreManager();
                break;
            case 6602:
            case 6603:
                PayBase payBase = GameEntry.Adapter().getPayBase();
                if (payBase != null) {
                    payBase.myHandleMessage(msg);
                }
                break;
            case 1003:
                setSplashVisible(false);
                break;
            case 1002:
                setSplashVisible(true);
                break;
            case 1004: {
                // msg.obj must be an AdParam here, as posted by showSplash. Any other object fails
                // the cast.
                AdParam adParam = (AdParam) msg.obj;
                // Type 15 is only set when the nf_star_favor_splash adapter exists, so only an
                // event is pushed here.
                if (adParam.mType == 15) {
                    GameEntry.Event().push(EventTrack.StarFavorSplash, "ShowAd", null);
                } else {
                    if (!GameEntry.AdManager().showConfigAd(adParam)) {
                        // 没有广告，关闭启动页
                        closeSplash(500);
                    }
                }
                // The message drops its reference before the AdParam is recycled. This message
                // owns the AdParam that showSplash created.
                msg.obj = null;
                adParam.Recycle();
                break;
            }
            default:
                if (mHandleMessage != null) {
                    mHandleMessage.onCallBack(msg);
                }
                // These codes reach an ad adapter even after mHandleMessage has seen them. If the
                // adapter is missing, the message is dropped.
                if ((msg.what >= 190000 && msg.what < 200000) || msg.what == 8003) {
                    Bundle data = msg.getData();
                    if (data != null) {
                        // A missing "Type" key reads as 0, which routes to nf_ad.
                        int type = data.getInt("Type");
                        AdBase adBase;
                        // Types 201 through 204 inclusive go to nf_odeeo.
                        if (type >= 201 && type <= 204) {
                            adBase = GameEntry.Adapter().getAdBase("nf_odeeo");
                        } else {
                            adBase = GameEntry.Adapter().getAdBase("nf_ad");
                        }
                        if (adBase != null) {
                            adBase.myHandleMessage(msg);
                        }
                    }
                }
        }
    }
}
