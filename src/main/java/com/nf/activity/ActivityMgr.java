package com.nf.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.nf.cinterface.CBMessage;
import com.nf.cinterface.CallBackObj;
import com.nf.entry.GameEntry;
import com.nf.util.NFString;
import com.nf.util.debug.NFDebug;

public class ActivityMgr extends ActivityMgr_View {

    /**
     * The activity and callbacks are stored first, because adapter init and the steps after it
     * read them through getActivity().
     */
    public void onCreate(Activity activity, CBMessage msg, CallBackObj resumeCB) {
        setActivity(activity);
        mHandleMessage = msg;
        mResumeCallBack = resumeCB;

        GameEntry.Adapter().init(getActivity());

        // 放在声明初始前
        GameEntry.RBI().init();

        // When checkLocationMgr() returns true, onCompliance is not called from here.
        if (!GameEntry.Adapter().checkLocationMgr()) {
            onCompliance();
        }

        //it's just for init some thing
        GameEntry.Handler().sendEmptyMessageDelayed(1000, 1000);

        GameEntry.Handler().postBackgroundThreadDelayed(() -> {
            GameEntry.ConfigService().findConfigErrorLog();
        }, 1500);

        GameEntry.Handler().sendEmptyMessageDelayed(6100, 3000);

        String lib_ad_int_place_id = GameEntry.ConfigService().getOtherString("lib_ad_int_place_id");
        // The interstitial flag is set only when the config value is non-empty.
        if (!NFString.IsNullOrEmptyOrPlaceholder(lib_ad_int_place_id)) {
            lib_ad_int_open = true;
        }

        Bundle data = activity.getIntent().getExtras();
        // FCM adds "google.message_id" to the launch extras when the app is opened from a
        // notification.
        if (data != null && data.containsKey("google.message_id")) {
            GameEntry.Handler().sendEmptyMessageDelayed(6401, 1000);
        }

        // Each call to onCreate registers one more observer with the process lifecycle.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ActivityLifecycleObserver());
        Activity ac = getActivity();
        if (ac != null) {
            Intent data2 = ac.getIntent();
            handleIntent(data2, 1);
        }
    }

    @Override
    public void handleIntent(Intent intent, int mode) {
        super.handleIntent(intent, mode);
        try {
            NFDebug.LogD("nf_common", " handleIntent: ");
            if (intent.getScheme() != null) {
                intent.getAction();
                Uri uri = intent.getData();
                if (uri != null) {
                    NFDebug.LogD("nf_common", "scheme: ", uri.getScheme());//原生获取方法
                    NFDebug.LogD("nf_common", "host: ", uri.getHost());
                    NFDebug.LogD("nf_common", "path: ", uri.getPath());
                    NFDebug.LogD("nf_common", "queryString: ", uri.getQuery());
                    NFDebug.LogD("nf_common", "queryParameter: ", uri.getQueryParameter("param"));
                    uri.getQuery();//原生获取方法
                }

            }
        } catch (Exception e) {
            NFDebug.LogE("nf_common", e);
        }
    }

}
