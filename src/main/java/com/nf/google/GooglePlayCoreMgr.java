/*
 * Routes Google Play in-app update and review requests that arrive on the event bus, and opens the
 * app's store listing. getInstance builds one instance and registers it as "nf_google_play_core".
 * initActivity subscribes the instance to the GooglePlayCore track and, when an "nf_firebase"
 * adapter exists, pushes an "appUpdate" event to itself. onEventAction unwraps "Empty" events
 * whose JSON payload names the real action, then posts update or review work to the main thread.
 * onActivityResult forwards results to the kept NFUpdate instance. launchMarket falls back from
 * the Play Store app to any market app to a browser, and sends an analytics event naming the route
 * that worked.
 */
package com.nf.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson2.JSON;
import com.nf.adapter.NFBaseAdapter;
import com.nf.analytics.FBBase;
import com.nf.analytics.NFAnalytics;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.event.NFEvent;
import com.nf.event.OnEventAction;
import com.nf.google.review.NFReview;
import com.nf.google.update.NFUpdate;
import com.nf.util.NFString;
import com.nf.util.debug.NFDebug;

public class GooglePlayCoreMgr extends NFBaseAdapter implements OnEventAction {
    private static GooglePlayCoreMgr mGooglePlayCoreMgrInstance = null;

    public static GooglePlayCoreMgr getInstance() {
        if (mGooglePlayCoreMgrInstance == null) {
            mGooglePlayCoreMgrInstance = new GooglePlayCoreMgr();
            GameEntry.Adapter().addAdapters("nf_google_play_core", mGooglePlayCoreMgrInstance);
        }
        return mGooglePlayCoreMgrInstance;
    }

    /**
     * The review helper is created for each request and cleared once gotoReview returns.
     */
    NFReview mReview;
    /**
     * The update helper is created lazily and kept, so onActivityResult can forward results to it
     * later.
     */
    NFUpdate mUpdate;

    public GooglePlayCoreMgr() {
        super();
        logVersionName("nf_google_play_core", "com.nf.google.play.core.BuildConfig");
    }

    @Override
    protected void initActivity() {
        GameEntry.Event().subscribe(EventTrack.GooglePlayCore, this);
        // The automatic update check is pushed only when an adapter named "nf_firebase" is
        // registered. Without one, no update starts unless some other caller pushes "appUpdate".
        if (GameEntry.Adapter().getBase("nf_firebase") != null)
            GameEntry.Event().push(EventTrack.GooglePlayCore, "appUpdate");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored until an "appUpdate" event has created mUpdate.
        if (mUpdate != null)
            mUpdate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEventAction(NFEvent evt) {
        if (evt == null)
            return;

        String eventAction;
        String params = evt.getString();
        // For the "Empty" action, the real action name comes from executeName in the JSON payload,
        // which carries no other parameter.
        if (NFString.Eq("Empty", evt.mEventAction)) {
            // For example, the payload {"executeName":"gotoReview"} becomes action "gotoReview"
            // with empty params. The switch below then handles it like a direct event.
            CallData callData = JSON.parseObject(params, CallData.class);
            eventAction = callData.executeName;
            params = "";
        } else {
            eventAction = evt.mEventAction;
        }
        switch (eventAction) {
            case "appUpdate" -> {
                // Copied into a local so the posted lambda captures the value as it was when the
                // event arrived.
                String updateType = params;
                GameEntry.Handler().postMain(() -> {
                    Activity activity = getActivity();
                    if (activity == null) {
                        NFDebug.LogE("nf_google_play_core", "AppUpdate activity is null");
                        return;
                    }

                    // With no update type, the long value ParamValues.FB_APP_UPDATE decides. A
                    // value of 0, any negative value, or exactly 3 skips the update. A value such
                    // as 1 or 2 calls mUpdate.update.
                    if (updateType.isEmpty()) {
                        long appUpdate = FBBase.GetLongValue(ParamValues.FB_APP_UPDATE);
                        NFDebug.LogD("nf_google_play_core", ParamValues.FB_APP_UPDATE + "=" + appUpdate);
                        // 禁止启动更新和3更新类型
                        if (appUpdate <= 0 || appUpdate == 3)
                            return;
                        if (mUpdate == null)
                            mUpdate = new NFUpdate();
                        mUpdate.update(activity);
                    } else if (ParamValues.UpdateType1.equals(updateType)) {
                        if (mUpdate == null)
                            mUpdate = new NFUpdate();
                        mUpdate.updateFlexible(activity);
                        NFDebug.LogD("nf_google_play_core", "updateFlexible");
                    }
                });
            }
            // Both capitalizations reach the same handler.
            case "GotoReview", "gotoReview" -> GameEntry.Handler().postMain(() -> {
                Activity activity = getActivity();
                if (activity == null) {
                    NFDebug.LogE("nf_google_play_core", "GotoReview activity is null");
                    return;
                }
                if (mReview == null)
                    mReview = new NFReview();
                mReview.gotoReview(activity);
                // Clearing the field means each review request starts with a fresh NFReview.
                mReview = null;
            });
            default -> {
            }
        }
    }

    /**
     * 启动一个 Intent 框, 显示 Google Play 上的应用程序。
     *
     * @param activity 当前上下文
     */
    public void launchMarket(final Activity activity) {
        // com.android.vending is passed as marketPkg, so the first attempt targets the Play Store
        // app.
        final String packageName = activity.getPackageName();
        final String Google_Play = "com.android.vending";
        launchMarket(activity, packageName, Google_Play);

    }

    /**
     * 启动一个 Intent 框, 显示 Google Play 上的应用程序。
     *
     * @param context  上下文
     * @param marketPkg 市场包
     */
    public void launchMarket(Context context, String packageName, String marketPkg) {
        // A null context or empty package name returns without any launch attempt or analytics
        // event.
        if (context == null || NFString.IsNullOrEmpty(packageName))
            return;
        final Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!NFString.IsNullOrEmpty(marketPkg)) {
            marketIntent.setPackage(marketPkg);
        }
        try {
            // 启动 Google Play 应用
            context.startActivity(marketIntent);
            // 埋点
            NFAnalytics.Analytics("nf_google_play_core", ParamValues.launch_market_success, "market_app", 0);
        } catch (Exception e) {
            try {
                // 找不到 google 市场的应用程序 重试寻找任意市场并启动
                marketIntent.setPackage(null);
                context.startActivity(marketIntent);
                // 埋点
                NFAnalytics.Analytics("nf_google_play_core", ParamValues.launch_market_success, "any_market", 0);
            } catch (Exception e2) {
                // 市场没有安装应用程序  尝试浏览器
                launchInBrowser(context, packageName);
            }
        }
    }

    /**
     * 启动浏览器打开 Google Play 应用程序
     */
    private void launchInBrowser(Context context, String packageName) {
        try {
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
            // 埋点
            NFAnalytics.Analytics("nf_google_play_core", ParamValues.launch_market_success, "browser", 0);
        } catch (Exception e) {
            // 失败
            NFDebug.LogE("nf_google_play_core", e);
            // 埋点-失败埋点
            NFAnalytics.Analytics("nf_google_play_core", ParamValues.launch_market_fail, "", 0);
        }
    }

}
