/*
 * Caches a process-wide device identifier and offers network and toast helpers. getAndroidId
 * resolves the identifier lazily, trying the cached value, then a device read, then a generated
 * value, and keeps the result in a shared static field.
 */
package com.nf.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.nf.util.AppInfoUtil;
import com.nf.util.DeviceUtil;

public class Common {
    private static Common mCommonInstance;
    public static Common getInstance()
    {
        if(mCommonInstance == null)
            mCommonInstance = new Common();

        return mCommonInstance;
    }

    /**
     * Static and shared by every caller; empty means not yet resolved.
     */
    public static String m_androidId = "";

    /**
     * setVersionCode runs on each call, while the device read happens only when hadAndroidId is
     * true.
     */
    public void init(final Activity activity,boolean hadAndroidId)
    {
        AppInfoUtil.setVersionCode();
        if (hadAndroidId)
        {
            m_androidId = DeviceUtil.getAndroidId(activity);
        }
    }

    public String getAndroidId(final Activity activity)
    {
        if(m_androidId.isEmpty() && activity != null)
            m_androidId = DeviceUtil.getAndroidId(activity);

        // Reached while still empty, even with a null activity, which getUUID then receives.
        if(m_androidId.isEmpty())
            m_androidId = DeviceUtil.getUUID(activity);

        return m_androidId;
    }

    /**
     * Returns false for a null context or when there is no active network.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo   networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    public static void showToast(final Activity activity, final String message)
    {
        // Runs on the UI thread and skips the toast if the activity is finishing or destroyed by
        // then.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!activity.isFinishing() &&
                        !activity.isDestroyed())
                {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
