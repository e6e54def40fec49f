/*
 * Runs a plain game on the SDK and records what each module reports. onCreate starts logging and
 * the JniBase delegate, then Firebase, push, consent, attribution and analytics. It then shows the
 * game's view with the SDK's views and splash, starts billing and the ad SDKs, and closes the
 * splash last. Each callback only appends to one of the public lists, so a caller such as the
 * launcher can read afterwards what the SDK sent, while onResume2 marks the return from the
 * background.
 */
package com.nf.sample;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.nf.activity.ActivityBase;
import com.nf.ad.NFAdListener;
import com.nf.ad.data.AdInfo;
import com.nf.admob.AdmobMgr;
import com.nf.bd.ad.BDAdMgr;
import com.nf.cmp.CMPMgr;
import com.nf.entry.GameEntry;
import com.nf.firebase.core.FirebaseManager;
import com.nf.firebase.core.crashlytics.FBCrashlytics;
import com.nf.firebase.core.fcm.FCMManager;
import com.nf.game.analytics.NFGameAnalytics;
import com.nf.model.FBCData;
import com.nf.model.NFAttributionData;
import com.nf.model.NFDeepLinkData;
import com.nf.model.NFList;
import com.nf.pay.GooglePayMgr;
import com.nf.pay.NFPayData;
import com.nf.pay.NFPayList;
import com.nf.pay.PayListener;
import com.nf.singular.SingularMgr;
import com.nf.util.AppInfoUtil;
import com.nf.util.debug.NFDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * A sample game: the host's part of the SDK. Its activity extends ActivityBase, shows its own
 * content, lets the SDK add its views (renderView) and shows the splash image until it has loaded.
 */
public class SampleGameActivity extends ActivityBase {
    /** What the game heard from billing: the store's product lists, purchase results, restored purchases. */
    public final List<NFPayList> productLists = new ArrayList<>();
    /**
     * These are plain ArrayLists filled from the module callbacks, with no locking. They hold
     * every call in arrival order, duplicates included.
     */
    public final List<NFPayData> payResults = new ArrayList<>();
    public final List<NFPayData> restored = new ArrayList<>();
    /** Every remote config list the game heard, oldest first. */
    public final List<NFList<FBCData>> remoteConfig = new ArrayList<>();
    /** The codes the consent module called back with, oldest first. */
    public final List<Integer> consentCodes = new ArrayList<>();
    /** The install attribution and the deep links the game heard from Singular. */
    public final List<NFAttributionData> attributions = new ArrayList<>();
    public final List<NFDeepLinkData> deepLinks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sample build logs everything the SDK does.
        NFDebug.SetDebug(true);
        // The game hears the SDK through its JniBase delegate; crash reports go to Crashlytics.
        SampleJniDelegate delegate = new SampleJniDelegate();
        // The delegate is registered before any module starts, so calls the SDK makes to the game
        // during the Init calls below already reach it and show up in its heard() list.
        delegate.setDelegate(delegate);
        FBCrashlytics.Init(false);
        // Firebase analytics and remote config (in-app defaults from res/xml), then push messages.
        FirebaseManager.Init(R.xml.remote_config_defaults, remoteConfig::add);
        FCMManager.Init(true);
        // Consent (UMP/TCF) at start: 0 info loaded; 1 failed, timed out or no ads allowed; 3 ads allowed.
        CMPMgr.Init(this, 0, (code, data) -> consentCodes.add(code));
        // Attribution and deep links (Singular), then GameAnalytics for progression and resources.
        SingularMgr.Init(AppInfoUtil.getDataTowerId(), link -> deepLinks.add((NFDeepLinkData) link),
                attribution -> attributions.add((NFAttributionData) attribution));
        NFGameAnalytics.Init();

        TextView game = new TextView(this);
        game.setText("Sample game");
        game.setTextColor(Color.WHITE);
        game.setBackgroundColor(Color.rgb(20, 60, 90));
        game.setGravity(Gravity.CENTER);
        setContentView(game);

        // The splash image is chosen before showSplash needs it. The splash then stays up until
        // closeSplash at the end of onCreate, after billing and ads have started.
        GameEntry.ActivityMgr().setSplashResId(R.drawable.nf_splash);
        renderView();
        showSplash();

        // Billing: the game shows the prices it is sent and grants a product whose result has
        // mStatus CallBackStatus.CALL_SUCCESS (or that is restored).
        GooglePayMgr.Init(new PayListener() {
            @Override
            public void onPaymentDataList(NFPayList payList) {
                // Each product list the store sends is kept, newest last.
                productLists.add(payList);
            }

            @Override
            public void onPaymentReturnData(NFPayData payData) {
                // Every result is kept, failed ones too, so the game must check mStatus before
                // granting.
                payResults.add(payData);
            }

            @Override
            public void onRecheckReturnData(NFPayData payData) {
                // Rechecked purchases are kept apart from new results, in their own list.
                restored.add(payData);
            }
        });
        // Ads: AdMob through the SDK; the game hears ad states and rewards here.
        AdmobMgr.Init(new NFAdListener() {
            @Override
            public void onAdStatusListen(AdInfo data) {
                // Ad states are only logged, because the sample keeps no ad state of its own.
                NFDebug.LogD("sample", "ad status: type=" + data.mType + " status=" + data.mStatus + " place=" + data.mPlaceId);
            }

            @Override
            public void onVideoAdReward(AdInfo data) {
                // The reward is only logged, and the sample grants nothing.
                NFDebug.LogD("sample", "ad reward: type=" + data.mType + " status=" + data.mStatus + " place=" + data.mPlaceId);
            }
        });
        // The galvizo ad SDK beside AdMob.
        BDAdMgr.Init();
        // The SDK has started and the game's content is loaded: the splash image goes.
        closeSplash();
    }

    @Override
    protected void onResume2() {
        // The base class finishes its own resume work before the game's line runs.
        super.onResume2();
        // Back from the background, after the SDK's splash ad or image: the game resumes here.
        NFDebug.LogD("sample", "back in the game");
    }
}
