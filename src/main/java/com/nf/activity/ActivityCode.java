package com.nf.activity;

/**
 * Request codes compared against mRequestCode and requestCode in ActivityMgr.
 */
public @interface ActivityCode {
    int DUKPAY_REQUEST_CODE = 1001;
    int UPDATE_REQUEST_CODE = 99007;

    int READ_MEDIA_IMAGES = 99008;
    int NF_Achievements = 9003;
    int NF_LEADERBOARD = 9004;

    int NF_ALL_LEADERBOARD = 9005;

    int NF_SAVED_GAMES = 9009;
}
