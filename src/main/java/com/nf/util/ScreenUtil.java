/*
 * One static check of whether the activity's window reports a display cutout.
 */
package com.nf.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowInsets;

public final class ScreenUtil {
    private ScreenUtil() {
    }

    /**
     * True when the display has a cutout (notch) reported for the activity's window.
     */
    public static boolean hasNotchInScreen(Activity activity) {
        // A null activity or window counts as having no cutout.
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        // The insets are null until the decor view is attached to a window. A call made too early
        // therefore returns false, even on a device with a notch.
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
