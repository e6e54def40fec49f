package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Cocos2d-x Java runtime's Cocos2dxJavascriptJavaBridge (Cocos2d-x is a game engine that is not
 * part of this build): there is no JS engine, so evalString keeps and logs each script it is given; the kept
 * scripts are the stand-in's test control surface (getEvaluatedScripts, clearEvaluatedScripts).
 */
public class Cocos2dxJavascriptJavaBridge {

    private static final String TAG = "Cocos2dxJavascriptJavaBridge";
    private static final List<String> scripts = new ArrayList<>();

    /** Keeps and logs the script; answers 0, as no engine evaluates it. */
    public static int evalString(String value) {
        // This stub accepts calls from any thread, whereas Cocos2d-x evaluates scripts only on its
        // GL thread, so callers there must post to it.
        synchronized (scripts) {
            scripts.add(value);
        }
        Log.i(TAG, "evalString: " + value);
        return 0;
    }

    /** The scripts given to evalString since the last clear, oldest first. */
    public static List<String> getEvaluatedScripts() {
        synchronized (scripts) {
            return Collections.unmodifiableList(new ArrayList<>(scripts));
        }
    }

    public static void clearEvaluatedScripts() {
        synchronized (scripts) {
            scripts.clear();
        }
    }
}
