package com.google.android.ads.mediationtestsuite;

import android.content.Context;

import com.google.android.gms.ads.StubAdEngine;

/**
 * Stand-in for Google Mobile Ads' mediation test suite (an ad service that cannot be reached
 * here): launch() opens no screen; it only records the launch, which tests read through
 * StubAdServer.getMediationTestSuiteLaunchCount().
 */
public final class MediationTestSuite {
    private MediationTestSuite() {
    }

    public static void launch(Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        StubAdEngine.noteMediationTestSuiteLaunch();
    }
}
