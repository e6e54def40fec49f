/*
 * Shows toasts in two ways. The enum singleton keeps one Toast inflated from toast_custom_common
 * and only updates its text on later calls. The static helpers create a new plain system Toast
 * each time. The cached Toast's gravity is fixed when it is built, and cancelToast drops it so the
 * next show builds a new one.
 */
package com.nf.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nf.common.core.R;
import com.nf.util.debug.NFDebug;

public enum CustomToast {
    INSTANCE;

    private Toast mToast;
    private TextView mTvToast;

    public void showToast(Context ctx, String content) {
        // Gravity is set only when the Toast is built, so whichever of showToast or
        // showToastBottom runs first decides the position until cancelToast.
        if (mToast == null) {
            mToast = new Toast(ctx);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setDuration(Toast.LENGTH_LONG);
            View root = LayoutInflater.from(ctx).inflate(R.layout.toast_custom_common, null);
            mTvToast = root.findViewById(R.id.tvCustomToast);
            mToast.setView(root);
        }
        // mTvToast is set whenever mToast is, so after the first build only the text changes.
        mTvToast.setText(content);
        mToast.show();
    }

    public void showToastBottom(Context ctx, String content) {
        if (mToast == null) {
            mToast = new Toast(ctx);
            mToast.setGravity(Gravity.BOTTOM, 0, 0);
            mToast.setDuration(Toast.LENGTH_LONG);
            View root = LayoutInflater.from(ctx).inflate(R.layout.toast_custom_common, null);
            mTvToast = root.findViewById(R.id.tvCustomToast);
            mToast.setView(root);
        }
        mTvToast.setText(content);
        mToast.show();
    }

    public void showToast(Context ctx, int stringId) {
        showToast(ctx, ctx.getString(stringId));
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            // Clearing both references makes the next show call rebuild the view instead of
            // reusing a cancelled Toast.
            mToast = null;
            mTvToast = null;
        }
    }

    public static void makeText(final Activity ctx, final String message) {
        makeText(ctx, message, Toast.LENGTH_SHORT);
    }

    public static void makeText(final Activity activity, final String message, final int duration) {
        // Shows on the calling thread, so this path needs a Looper thread such as the UI thread;
        // an exception raised elsewhere is caught and logged.
        makeText_UiThread(activity, message, duration, false);
    }

    public static void makeText_UiThread(final Activity activity, final String message) {
        // Only this overload drops empty messages; the four-argument version shows whatever it is
        // given.
        if (NFString.IsNullOrEmpty(message) || activity == null) {
            return;
        } else {
            makeText_UiThread(activity, message, Toast.LENGTH_SHORT, true);
        }
    }

    public static void makeText_UiThread(final Activity activity, final String message, final int duration, boolean isRunUi) {
        try {
            // A finishing or destroyed activity is skipped silently, with no toast and no log.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                if (isRunUi) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, message, duration).show();
                        }
                    });
                } else {
                    Toast.makeText(activity, message, duration).show();
                }
            }
        } catch (Exception ex) {
            NFDebug.LogE("nf_common", ex);
        }
    }
}
