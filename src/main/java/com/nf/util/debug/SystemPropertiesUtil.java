/*
 * Reads Android system properties by running the getprop executable, and offers two checks built
 * on that read. DebugLogcat compares a property with the app's package name on every call.
 * DebugLogcatAd compares a property with "ad.debug" once and then keeps the result.
 */
package com.nf.util.debug;

import com.nf.util.AppInfoUtil;
import com.nf.util.NFString;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemPropertiesUtil {
    private static int debugAdState = 0;

    public static boolean DebugLogcat(String key) {
        String value = read(key);
        String packageName = AppInfoUtil.getPackageName();
        if (NFString.Eq(value, packageName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Caches the answer in debugAdState (0 unread, 1 on, 2 off) regardless of key, so the first
     * call's answer holds for every later key.
     */
    public static boolean DebugLogcatAd(String key) {
        if (debugAdState == 1) return true;
        else if (debugAdState == 2) return false;

        String value = read(key);
        if (NFString.Eq("ad.debug", value)) {
            debugAdState = 1;
            return true;
        } else {
            debugAdState = 2;
            return false;
        }
    }

    private static String GETPROP_EXECUTABLE_PATH = "/system/bin/getprop";

    public static String read(String key) {
        String ret = "";
        java.lang.Process process = null;
        BufferedReader bufReader = null;

        try {
            // Merging the error stream means any error text getprop prints would be returned as
            // the value.
            ProcessBuilder pb = new ProcessBuilder().command(GETPROP_EXECUTABLE_PATH, key).redirectErrorStream(true);

            process = pb.start();
            bufReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line = "";
            // Only the first output line is kept; an unset property or no output leaves the result
            // as "".
            if ((line = bufReader.readLine()) != null) {
                ret = line;
            }
        } catch (Exception ex) {
            NFDebug.LogE("nf_common", ex);
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    NFDebug.LogE("nf_common", e);
                }
            }

            // The process is destroyed even after a successful read, so each call leaves no child
            // process running.
            if (process != null) {
                process.destroy();
            }
        }

        return ret;
    }
}
