/*
 * Forwards the game's analytics calls to the GameAnalytics SDK as design, progression and resource
 * events. getInstance creates one shared instance and registers it with the adapter registry under
 * "nf_game_analytics". init then subscribes it to the EventTrack.GameAnalytics channel, applies
 * log settings, the build version and resource catalogs from config, and starts the SDK only when
 * both key and secret are configured. Incoming "EventNormal" events pass through onEventAction and
 * onCommonAnalytics into logEvent or logEventWithBundle, while progression and resource reports
 * arrive through the overridden GABase callbacks.
 */
package com.nf.game.analytics;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.alibaba.fastjson2.JSON;
import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GAResourceFlowType;
import com.gameanalytics.sdk.GameAnalytics;
import com.nf.analytics.GABase;
import com.nf.entry.GameEntry;
import com.nf.event.EventTrack;
import com.nf.event.NFEvent;
import com.nf.event.OnEventAction;
import com.nf.util.AppInfoUtil;
import com.nf.util.NFBundle;
import com.nf.util.NFString;
import com.nf.util.debug.NFDebug;

import java.util.Map;

public class NFGameAnalytics extends GABase implements OnEventAction {

    /**
     * Holds the single instance handed out by getInstance; the lint warning about static fields
     * that may keep a Context alive is suppressed here.
     */
    @SuppressLint("StaticFieldLeak")
    private static NFGameAnalytics instance;
    private Map<String, String> attributes = null;
    private boolean initialized = false;

    private void sendDesignEvent(String eventId) {
        GameAnalytics.addDesignEvent(eventId);
    }

    private void sendDesignEventWithParams(String eventId, Map<String, Object> params) {
        GameAnalytics.addDesignEvent(eventId, params);
    }

    /**
     * Plain design event with no fields; logEvent and the null-bundle branch of logEventWithBundle
     * both end here.
     */
    private void sendSimpleDesignEvent(String eventId) {
        sendDesignEvent(eventId);
    }

    /**
     Sends a progression event; "complete" also reports the score, "fail" and "start" do not.
     */
    private void sendProgressionEvent(String event, String progression01, String progression02, String progression03, double score) {
        // A null first tier is logged as an error and the event is dropped, so nothing reaches the
        // SDK.
        if (progression01 == null) {
            NFDebug.LogE("nf_game_analytics", " progression01 "+ " 不能 null");
            return;
        }
        // Missing second and third tiers become empty strings, so the SDK always gets three
        // non-null tiers; for example ("world1", null, null) is sent as ("world1", "", "").
        progression02 = progression02 == null ? "" : progression02;
        progression03 = progression03 == null ? "" : progression03;

        NFDebug.LogD("nf_game_analytics", ">>> GameAnalytics ", event, ":", progression01, ",", progression02, ",", progression03);
        // Any event string other than the three ProcessStatus values matches no branch, so the
        // event is logged in debug but never sent.
        if (NFString.Eq(event, ProcessStatus.Complete)) {
            GameAnalytics.addProgressionEvent(GAProgressionStatus.Complete, progression01, progression02, progression03, score);
        } else if (NFString.Eq(event, ProcessStatus.Fail)) {
            GameAnalytics.addProgressionEvent(GAProgressionStatus.Fail, progression01, progression02, progression03);
        } else if (NFString.Eq(event, ProcessStatus.Start)) {
            GameAnalytics.addProgressionEvent(GAProgressionStatus.Start, progression01, progression02, progression03);
        }
    }

    /**
     * Source and Sink calls differ only in flow type: Source records currency gained and Sink
     * records currency spent, with the same currency, amount, item type and item id.
     */
    private void sendSourceResourceEvent(String currency, float amount, String itemType, String itemId) {
        GameAnalytics.addResourceEvent(GAResourceFlowType.Source, currency, amount, itemType, itemId);
    }

    private void sendSinkResourceEvent(String currency, float amount, String itemType, String itemId) {
        GameAnalytics.addResourceEvent(GAResourceFlowType.Sink, currency, amount, itemType, itemId);
    }

    /**
     * The game's entry: registers the adapter and starts the SDK with the current activity.
     */
    public static void Init() {
        // Passes in whatever activity GameEntry's activity manager holds at the time of the call.
        getInstance().init(GameEntry.ActivityMgr().getActivity());
    }

    public static NFGameAnalytics getInstance() {
        // Registration with the adapter registry happens only when the instance is first created,
        // so repeated calls never add it twice; the check is not synchronized.
        if (instance == null) {
            instance = new NFGameAnalytics();
            GameEntry.Adapter().addAdapters("nf_game_analytics", instance);
        }
        return instance;
    }

    public NFGameAnalytics() {
        logVersionName("nf_game_analytics", "com.nf.game.analytics.BuildConfig");
    }

    /**
     * EventTrack.GameAnalytics "EventNormal" (event id, NFBundle, JSONObject), pushed by
     * JniService.onTrack for every game event.
     */
    @Override
    public void onEventAction(NFEvent event) {
        // Any other action on this channel is ignored.
        if (NFString.Eq(event.mEventAction, "EventNormal")) {
            onCommonAnalytics(event);
        }
    }

    /**
     * The bundle is read from object index 1, and an empty one sends a plain design event.
     */
    private void onCommonAnalytics(NFEvent event) {
        if (event != null) {
            // The design event name is the event's string value.
            String eventName = event.getString();
            NFBundle bundle = (NFBundle) event.getObject(1);

            if (bundle.bundle().size() != 0) {
                logEventWithBundle(eventName, bundle);
            } else {
                logEvent(eventName);
            }
        }
    }

    public void logEvent(String eventName) {
        sendSimpleDesignEvent(eventName);
    }

    public void logEventWithBundle(String eventName, NFBundle bundle) {
        // A null bundle falls back to a plain design event, so callers may pass null.
        if (bundle == null) {
            sendSimpleDesignEvent(eventName);
        } else {
            sendDesignEventWithParams(eventName, bundle.getObjectMap());
        }
    }

    @Override
    public void onProcessAction(String event, String progression01, String progression02, String progression03, double score) {
        sendProgressionEvent(event, progression01, progression02, progression03, score);
    }

    @Override
    public void onResourceAction(ResourceType event, String currency, float amount, String itemType, String itemId) {
        // Flow types other than Source and Sink send nothing.
        if (event.equals(ResourceType.Source)) {
            sendSourceResourceEvent(currency, amount, itemType, itemId);
        } else if (event.equals(ResourceType.Sink)) {
            sendSinkResourceEvent(currency, amount, itemType, itemId);
        }
    }

    public void init(Activity activity) {
        // The subscription comes first, so channel events still reach onEventAction even when SDK
        // initialization below is skipped for missing credentials.
        GameEntry.Event().subscribe(EventTrack.GameAnalytics, this);

        // SDK info and verbose logging follow the app's debug flag.
        GameAnalytics.setEnabledInfoLog(NFDebug.IsDebug());
        GameAnalytics.setEnabledVerboseLog(NFDebug.IsDebug());
        GameAnalytics.configureBuild(AppInfoUtil.getVersionName());

        // resource
        String resource_currencies = GameEntry.ConfigService().getConfig().getString("lib_ga_resource_currencies");
        // The config value is a JSON array of strings; for example ["gold","gems"] becomes a
        // two-element currency list, and a missing or empty value leaves it unconfigured. Both
        // catalogs are set before initialize, which GameAnalytics requires for configuration
        // calls.
        if (!NFString.IsNullOrEmpty(resource_currencies)) {
            String[] currencies = JSON.parseArray(resource_currencies, String.class).toArray(new String[0]);
            GameAnalytics.configureAvailableResourceCurrencies(currencies);
        }
        String ga_resource_item_types = GameEntry.ConfigService().getConfig().getString("lib_ga_resource_item_types");
        if (!NFString.IsNullOrEmpty(ga_resource_item_types)) {
            String[] itemTypes = JSON.parseArray(ga_resource_item_types, String.class).toArray(new String[0]);
            GameAnalytics.configureAvailableResourceItemTypes(itemTypes);
        }
        String gameKey = GameEntry.ConfigService().getConfig().getString("lib_ga_key");
        String gameSecret = GameEntry.ConfigService().getConfig().getString("lib_ga_secret");
        // Without both key and secret the SDK is never initialized, but the subscription and
        // configuration above stay in effect.
        if (NFString.IsNullOrEmpty(gameKey) || NFString.IsNullOrEmpty(gameSecret)) {
            NFDebug.LogW("nf_game_analytics", "sdk_key or sdk_secret is null");
            return;
        }
        GameAnalytics.initialize(activity, gameKey, gameSecret);
    }
}
