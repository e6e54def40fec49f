package com.nf.sample;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.nf.activity.ActivityBase;
import com.nf.entry.GameEntry;
import com.nf.firebase.core.crashlytics.FBCrashlytics;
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
        // The game hears the SDK through its JniBase delegate; crash reports go to Crashlytics.
        SampleJniDelegate delegate = new SampleJniDelegate();
        delegate.setDelegate(delegate);
        FBCrashlytics.Init(false);

        TextView game = new TextView(this);
        game.setText("Sample game");
        game.setTextColor(Color.WHITE);
        game.setBackgroundColor(Color.rgb(20, 60, 90));
        game.setGravity(Gravity.CENTER);
        setContentView(game);

        GameEntry.ActivityMgr().setSplashResId(R.drawable.nf_splash);
        renderView();
        showSplash();
    }
}
