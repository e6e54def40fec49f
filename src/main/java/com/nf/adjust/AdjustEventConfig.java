/*
 * Holds deprecated static Adjust settings. These are an app token that SetAdjustToken overwrites,
 * fixed revenue event tokens, and two ten-entry event token arrays. There is also a
 * key-to-event-id map that AddEventId fills and GetEventId reads. The map is created lazily, and
 * every member is static, so all callers share one map and one token.
 */
package com.nf.adjust;

import com.nf.util.debug.NFDebug;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class AdjustEventConfig {

    public static String AdjustToken = "YOUR_ADJUST_APP_TOKEN";

    @Deprecated
    public static String RevenueBanner = "z692jc";

    @Deprecated
    public static  final  String RevenueIntersttial  =  "un5cp7";

    /**
     * The trailing comments number the entries from 1, so entry n is at index n - 1.
     */
    @Deprecated
    public static String[] AdjustVideoEvent = new String[]{
            "jzkxm9",//1
            "5qldcs",//2
            "xseagw",//3
            "42sakp",//4
            "l6sxzo",//5
            "3bnhvh",//6
            "z6vxw5",//7
            "4guwlw",//8
            "u0b81b",//9
            "3p2nit" //10
    };

    @Deprecated
    public static String[] AdjustInsterstitialEvent = new String[]{
            "fr5kg4",//1
            "bcxbcv",//2
            "h07w5z",//3
            "863cxk",//4
            "22ests",//5
            "85j7u9",//6
            "vvxa0i",//7
            "erzs3e",//8
            "pd2aq2",//9
            "9gkq6o", //10
    };

    /**
     * Stays null until the first AddEventId call.
     */
    private static Map<String, String> AdjustEventMap = null;

    public static void SetAdjustToken(String token) {
        AdjustToken = token;
    }

    public static void AddEventId(String key, String value) {
        if (AdjustEventMap == null) {
            AdjustEventMap = new HashMap<String, String>();
        }
        // Adding a key that is already present replaces its earlier id.
        AdjustEventMap.put(key, value);
    }


    public static String GetEventId(String key) {
        if (AdjustEventMap != null && AdjustEventMap.containsKey(key)) {
            return AdjustEventMap.get(key);
        } else {

            // Both a key that was never added and a lookup made before any AddEventId end up here.
            NFDebug.LogD("AdjustEventMap " + key + "is not value!");
        }
        return "";
    }
}
