/*
 * Holds the SDK's process-wide managers in static fields. Each is created on its first request
 * inside a synchronized getter, so concurrent callers never build two copies. Callers reach
 * everything through these getters rather than through constructors. The Firebase and
 * GameAnalytics adapters are looked up from AdapterManager on every call instead of being cached,
 * and Database defers to AppDatabaseMgr's own instance. init sets its flag before doing any work,
 * then runs RBI's initApp before UserMgr's init.
 */
package com.nf.entry;

import com.nf.activity.ActivityMgr;
import com.nf.ad.AdManager;
import com.nf.adapter.AdapterManager;
import com.nf.analytics.FBBase;
import com.nf.analytics.GABase;
import com.nf.analytics.UniversalRBI;
import com.nf.event.EventMgr;
import com.nf.pay.MorePayControl;
import com.nf.permission.PermissionMgr;
import com.nf.pool.thread.HandlerMgr;
import com.nf.room.AppDatabaseMgr;
import com.nf.service.ConfigService;
import com.nf.sysShare.ShareBase;
import com.nf.user.UserMgr;
import com.nf.view.debug.DraggableLogView;
import com.nf.view.privacy.PrivacyDialog2;

/**
 * The SDK's service locator. Each manager is created on first use and then shared by the whole
 * app. The Application start (GameApplication) sets the application and loads the configuration;
 * init() then prepares the user data and the BI timers once, before the first activity uses them.
 */
public class GameEntry {
    /**
     * Set before the work in init, so a nested call to init from that work returns at once instead
     * of running twice.
     */
    private static boolean sIsInit;
    private static EventMgr sEvent;
    private static ConfigService sConfigService;
    private static ActivityMgr sActivityMgr;
    private static AdapterManager sAdapter;
    private static HandlerMgr sHandler;
    private static UserMgr sUserMgr;
    private static UniversalRBI sRBI;
    private static AdManager sAdManager;
    private static MorePayControl sMorePayControl;
    private static PermissionMgr sPermission;
    private static ShareBase sShare;
    /**
     * Set by SetLogWindowManager. While no debug view has registered a window it stays null, and
     * log lines are dropped.
     */
    private static DraggableLogView sLogWindow;

    /**
     * Runs once per process; later calls (a recreated activity) do nothing.
     */
    public static synchronized void init() {
        if (sIsInit) {
            return;
        }
        sIsInit = true;
        // RBI's initApp runs before the user data's init, and each getter creates its manager here
        // if nothing has asked for it yet.
        RBI().initApp();
        UserMgr().init();
    }

    public static synchronized EventMgr Event() {
        // The null check and the creation both run under the class lock, so each manager is built
        // only once even with concurrent callers.
        if (sEvent == null) {
            sEvent = new EventMgr();
        }
        return sEvent;
    }

    public static synchronized ConfigService ConfigService() {
        if (sConfigService == null) {
            sConfigService = new ConfigService();
        }
        return sConfigService;
    }

    public static synchronized ActivityMgr ActivityMgr() {
        if (sActivityMgr == null) {
            sActivityMgr = new ActivityMgr();
        }
        return sActivityMgr;
    }

    public static synchronized AdapterManager Adapter() {
        if (sAdapter == null) {
            sAdapter = new AdapterManager();
        }
        return sAdapter;
    }

    public static synchronized HandlerMgr Handler() {
        if (sHandler == null) {
            sHandler = new HandlerMgr();
        }
        return sHandler;
    }

    public static synchronized UserMgr UserMgr() {
        if (sUserMgr == null) {
            sUserMgr = new UserMgr();
        }
        return sUserMgr;
    }

    public static synchronized UniversalRBI RBI() {
        if (sRBI == null) {
            sRBI = new UniversalRBI();
        }
        return sRBI;
    }

    public static AppDatabaseMgr Database() {
        // Not synchronized, because this getter holds no field and relies on AppDatabaseMgr for
        // its single instance.
        return AppDatabaseMgr.getInstance();
    }

    public static synchronized AdManager AdManager() {
        if (sAdManager == null) {
            sAdManager = new AdManager();
        }
        return sAdManager;
    }

    public static synchronized MorePayControl MorePayControl() {
        if (sMorePayControl == null) {
            sMorePayControl = new MorePayControl();
        }
        return sMorePayControl;
    }

    public static synchronized PermissionMgr Permission() {
        if (sPermission == null) {
            sPermission = new PermissionMgr();
        }
        return sPermission;
    }

    public static synchronized ShareBase Share() {
        if (sShare == null) {
            sShare = new ShareBase();
        }
        return sShare;
    }

    /**
     * The Firebase adapter ("nf_firebase"), or null while it is not registered.
     */
    public static FBBase FBBase() {
        // Looked up each time, so it becomes non-null as soon as the adapter registers, with no
        // reset needed here.
        return Adapter().getFBBase();
    }

    /**
     * The GameAnalytics adapter ("nf_game_analytics"), or null while it is not registered.
     */
    public static GABase GameAnalytics() {
        return Adapter().getGABase("nf_game_analytics");
    }

    /**
     * A new dialog each time; the caller keeps it while it is shown.
     */
    public static PrivacyDialog2 PrivacyDialog2() {
        return new PrivacyDialog2();
    }

    public static void SetLogWindowManager(DraggableLogView logView) {
        // Passing null removes the window, and later lines are then dropped.
        sLogWindow = logView;
    }

    /**
     * Shows a line in the on-screen log window, when the debug views created one.
     */
    public static void showLogWindowManager(String title, String value) {
        // The field is read once into a local, so a concurrent SetLogWindowManager(null) between
        // the check and the call cannot cause a null dereference.
        DraggableLogView logView = sLogWindow;
        if (logView != null) {
            logView.logMessage(title, value);
        }
    }
}
