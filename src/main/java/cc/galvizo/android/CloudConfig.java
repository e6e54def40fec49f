/*
 * Holds one shared set of runtime settings: a list of package names, an HTTP flag, a version key
 * and value, a preload count, a thread check value and a flag. Callers reach it through the lazily
 * created singleton, either by field and getter or by string key through getValue.
 */
package cc.galvizo.android;

import java.util.ArrayList;
import java.util.List;

public class CloudConfig {
    public static volatile CloudConfig instance;

    public List crashPackages;
    public boolean supportHttp;
    public String cloudVersionKey = "galvizo_cloudVersion";
    public String cloudVersion = "";
    public int videoPreload = 5;
    public int checkThread = -1;
    public boolean pgInfo = true;

    public CloudConfig() {
        crashPackages = new ArrayList();
        crashPackages.add("cc.galvizo.android.container");
        crashPackages.add("com.bd.mobpack");
        crashPackages.add("cc.galvizo.android");
        supportHttp = false;
    }

    /**
     * Double-checked locking on the volatile field, so only one thread builds the instance and
     * later calls skip the lock.
     */
    public static CloudConfig getInstance() {
        if (instance == null) {
            synchronized (CloudConfig.class) {
                if (instance == null) {
                    instance = new CloudConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a fixed key to a setting, autoboxing the primitives; any other key, null included,
     * returns null.
     */
    public Object getValue(String key) {
        return "getCrashPackage".equals(key) ? this.getCrashPackages()
                : ("getSupportHttp".equals(key) ? this.isSupportHttp()
                : ("cloudVersion".equals(key) ? this.cloudVersion
                : ("video_preload".equals(key) ? this.videoPreload
                : ("check_thread".equals(key) ? this.checkThread
                : ("pg_info".equals(key) ? this.pgInfo
                : null)))));
    }

    public List getCrashPackages() {
        return this.crashPackages;
    }

    public boolean isSupportHttp() {
        return this.supportHttp;
    }
}
