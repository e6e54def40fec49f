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
import com.nf.entry.GameEntry;
import com.nf.firebase.core.FirebaseManager;
import com.nf.util.debug.NFDebug;

/**
 * A sample game: the host's part of the SDK. Its activity extends ActivityBase, shows its own
 * content, lets the SDK add its views (renderView) and shows the splash image while it loads.
 */
public class SampleGameActivity extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sample build logs everything the SDK does.
        NFDebug.SetDebug(true);

        TextView game = new TextView(this);
        game.setText("Sample game");
        game.setTextColor(Color.WHITE);
        game.setBackgroundColor(Color.rgb(20, 60, 90));
        game.setGravity(Gravity.CENTER);
        setContentView(game);

        GameEntry.ActivityMgr().setSplashResId(R.drawable.nf_splash);
        renderView();
        showSplash();

        // Firebase (analytics, remote config): the ad module reads its remote values and sends
        // its events there.
        FirebaseManager.Init(R.xml.remote_config_defaults, list -> NFDebug.LogD("sample", "remote config ready"));
        // Ads: AdMob through the SDK; the game hears ad states and rewards here.
        AdmobMgr.Init(new NFAdListener() {
            @Override
            public void onAdStatusListen(AdInfo data) {
                NFDebug.LogD("sample", "ad status: type=" + data.mType + " status=" + data.mStatus + " place=" + data.mPlaceId);
            }

            @Override
            public void onVideoAdReward(AdInfo data) {
                NFDebug.LogD("sample", "ad reward: type=" + data.mType + " status=" + data.mStatus + " place=" + data.mPlaceId);
            }
        });
        // The galvizo ad SDK beside AdMob.
        BDAdMgr.Init();
    }

    @Override
    protected void onResume2() {
        super.onResume2();
        // Back from the background, after the SDK's splash ad or image: the game resumes here.
        NFDebug.LogD("sample", "back in the game");
    }
}
