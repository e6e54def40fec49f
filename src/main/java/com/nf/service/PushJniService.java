/*
 * Routes game events either to the native Cocos layer or to the JavaScript bridge. The native
 * static methods are entry points implemented in native code. The Java code here calls two of
 * them, both on the GL thread. The lib_cocos boolean resource picks the route: when true the
 * native method is called, otherwise the event goes to JavaToJsService. init stores the activity
 * and subscribes this object to CocosActivity events, so a SimulateBackgroundAction event reaches
 * setSimulateBackgroundAction only after init.
 */
package com.nf.service;

import android.content.Context;

import com.nf.ad.data.AdInfo;
import com.nf.base.Cocos2dxActivityBase;
import com.nf.common.core.cc.R;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.event.NFEvent;
import com.nf.event.OnEventAction;
import com.nf.util.AppInfoUtil;
import com.nf.util.debug.NFDebug;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PushJniService implements OnEventAction
{
    public static final int PUSH_DATA_URL = 1;

    /**
     * Set by init and read only by setSimulateBackgroundAction; OnVideoAdRewardTest takes its
     * activity as an argument instead.
     */
    private Cocos2dxActivityBase mActivity;

    public native static void setSound(boolean on, boolean isMusic);

    public native static void onConfigurationChanged();

    public native static void gameRequestCallback(int state);

    public native static void requestPermissionsResult(int code);

    public native static void appActivityOnCreate();

    public native static void downloadFinished(int updateCount);

    public native static void pushDataByType(int type, String data);

    public native static void sendSkuDetails(String details);

    public native static void sendPushData(String data);

    public native static int getSwitchById(int type);

    public native static int getUMengVersion();

    public native static void OnAdStatusListen(int msgId, int msgType, String msgDesc);

    public native static void paySuccess(String data);

    public native static void payCancel();

    public native static void payFail();

    public native static void onVideoAdReward(int nCode, int nErrno, String szErrMsg);

    public native static String signData(Context obj);

    public native static void enterForeground();

    public native static void pushScoreByGPSocre(int type, int score);

    public native static String getPropertyByKey(String args);

    public native static void setTest(int test);

    public native static void playAds(int index);

    public native static void initServiceEnd();

    public native static void playVideoEnd();

    public native static void updateNavicat(String path, int ts);

    public native static void onReward(int err);

    public native static void resumeSound();

    public native static void shareSuccess();

    public native static void shareFail();

    public native static void loginFail(int err);

    public native static void loginSuccess(int ts);

    public native static void httpResponseMsg(String path);

    public native static void SimulateBackgroundAction(int data);

    public native static void checkOrderDetailStatus(int errno, String s);

    public native static void pushFirebaseRemoteConfig(String name);

    public native static void getGoods(String items);

    public native static void sendWakeReward();

    public native static void sendFbFriendsData(String data);

    public native static void sendFacebookUserData(String data);

    public native static void sendFacebookId(String id);


    public static void OnVideoAdRewardTest(Cocos2dxActivity activity, final AdInfo adInfo)
    {
        if (AppInfoUtil.GetResBool(R.bool.lib_cocos))
        {
            // With a null activity the native path drops the event without logging, while the
            // JavaScript path logs an error.
            if (activity != null)
            {
                // Fields are copied into finals before posting, so the native call sees the values
                // from posting time even if adInfo changes later.
                final int type = adInfo.mType;
                final String placeId = adInfo.mPlaceId;
                final int status = adInfo.mStatus;
                activity.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // status, type and placeId fill the native nCode, nErrno and szErrMsg
                            // slots in that order. An Exception thrown here is logged rather than
                            // propagated.
                            onVideoAdReward(status, type, placeId);
                        } catch (Exception e)
                        {
                            NFDebug.LogE("nf_common", e);
                        }
                    }
                });
            }
        } else
            JavaToJsService.getInstance().OnVideoAdReward(adInfo);
    }

    public void init(Cocos2dxActivityBase appActivity)
    {
        mActivity = appActivity;
        // Events arrive only after this subscription is made.
        GameEntry.Event().subscribe(EventTrack.CocosActivity, this);
    }

    @Override
    public void onEventAction(NFEvent event)
    {
        if (event != null)
        {
            // Only the SimulateBackgroundAction action is handled; every other action is ignored.
            switch (event.mEventAction)
            {
                case "SimulateBackgroundAction":
                    setSimulateBackgroundAction(event.getString());
                    break;
            }
        }
    }

    protected void setSimulateBackgroundAction(String action)
    {
        if (AppInfoUtil.GetResBool(R.bool.lib_cocos))
        {
            // A null mActivity, as before init, drops the action silently, while the JavaScript
            // route passes the text on unparsed.
            if (mActivity != null)
            {
                mActivity.runOnGLThread(new Runnable()
                {
                    public void run()
                    {
                        // The action must be decimal integer text such as "3", and it is parsed on
                        // the GL thread inside the task.
                        int backgroundAction = Integer.parseInt(action);
                        SimulateBackgroundAction(backgroundAction);
                    }
                });
            }
        } else
            JavaToJsService.getInstance().simulateBackgroundAction(action);

    }
}
