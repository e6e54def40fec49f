package cc.galvizo.android.proxy.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the galvizo ad SDK's GalviZoConfig (an ad service that cannot be reached here):
 * the SDK start-up configuration. init() answers the InitListener on the main looper:
 * success() when the appsid is non-empty, otherwise fail(1, "appsid is empty"). Tests read the
 * appsid it was started with (startedAppsid).
 */
public class GalviZoConfig {
    /** The code fail() reports for a missing appsid. */
    static final int ERROR_CODE_EMPTY_APPSID = 1;

    private final String appsid;
    private final InitListener initListener;

    private GalviZoConfig(String appsid, InitListener initListener) {
        this.appsid = appsid;
        this.initListener = initListener;
    }

    public void init() {
        sStartedAppsid = appsid;
        final boolean ok = appsid != null && !appsid.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (initListener == null) {
                return;
            }
            if (ok) {
                initListener.success();
            } else {
                initListener.fail(ERROR_CODE_EMPTY_APPSID, "appsid is empty");
            }
        });
    }

    private static volatile String sStartedAppsid;

    /** Test control: the appsid of the last init(), or null. */
    public static String startedAppsid() {
        return sStartedAppsid;
    }

    /** Test control: forgets the last init(). */
    public static void reset() {
        sStartedAppsid = null;
    }

    /** The result of init(), called on the main thread. */
    public interface InitListener {
        void success();

        void fail(int code, String msg);
    }

    public static class Builder {
        private InitListener initListener;

        public Builder() {
        }

        public Builder setGalviZoInitListener(InitListener listener) {
            this.initListener = listener;
            return this;
        }

        public GalviZoConfig build(Activity activity, String appsid) {
            return new GalviZoConfig(appsid, initListener);
        }
    }
}
