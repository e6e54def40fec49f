/*
 * Wraps one QuickJS instance behind the ScriptEngine interface. Each operation is skipped, or
 * returns null, once creation has failed or release has run, because both leave the engine field
 * null.
 */
package com.lormetix.adn.nativeloader;

import android.text.TextUtils;

import com.lormetix.adn.lib.dynamic.QuickJS;
import com.lormetix.adn.logging.ErrorLogger;

public class QuickJsBridge extends ScriptEngine {
    public QuickJS engine;

    public QuickJsBridge() {
        try {
            this.engine = QuickJS.create();
        } catch (Exception e) {
            ErrorLogger.report();
        }
    }


    @Override
    public void putValue(String key, final Class type, final Object value) {
        if (!isAvailable()) return;
        engine.putValue(key, type, value);
    }

    @Override
    public void release() {
        if (!isAvailable()) return;
        engine.close();
        // Clearing the field makes isAvailable false, so any later call becomes a no-op.
        this.engine = null;
    }


    @Override
    public Object getValue(String key) {
        // Null or empty keys return null without reaching QuickJS.
        if (!isAvailable() || TextUtils.isEmpty(key)) return null;
        return engine.getValue(key);
    }


    @Override
    public boolean isAvailable() {
        return this.engine != null;
    }
}
