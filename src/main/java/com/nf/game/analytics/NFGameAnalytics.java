package com.nf.game.analytics;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GAResourceFlowType;
import com.gameanalytics.sdk.GameAnalytics;
import com.nf.event.NFEvent;
import com.nf.notification.NFNotification;
import com.nf.util.NFBundle;

import utils.AppHelper;
import utils.LogHelper;
import utils.TextHelper;

import java.util.Map;

import core.AnalyticsAdapter;

import json.JsonParser;

import manager.ModuleManager;

/**
 * Adapter that forwards the generic analytics calls to the GameAnalytics SDK as design,
 * progression and resource events.
 */
public class NFGameAnalytics extends AnalyticsAdapter {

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

    private void sendSimpleDesignEvent(String eventId) {
        sendDesignEvent(eventId);
    }

    /**
     Sends a progression event; "complete" also reports the score, "fail" and "start" do not.
     */
    private void sendProgressionEvent(String event, String progression01, String progression02, String progression03, double score) {
        // progression01 is required; when it is null the event is dropped with only an error log.
        if (progression01 == null) {
            LogHelper.error("nf_game_analytics_lib", " progression01 "+ " 不能 null");
            return;
        }
        // Null lower tiers become empty strings, so a one-level progression like ("level1", null,
        // null) is still sent.
        progression02 = progression02 == null ? "" : progression02;
        progression03 = progression03 == null ? "" : progression03;

        LogHelper.info("nf_game_analytics_lib", ">>> GameAnalytics ", event, ":", progression01, ",", progression02, ",", progression03);
        // Event names must match exactly; any other value, including "Start", sends nothing. Only
        // "complete" passes the score.
        if (TextHelper.isEqual(event, "complete")) {
            GameAnalytics.addProgressionEvent(GAProgressionStatus.Complete, progression01, progression02, progression03, score);
        } else if (TextHelper.isEqual(event, "fail")) {
            GameAnalytics.addProgressionEvent(GAProgressionStatus.Fail, progression01, progression02, progression03);
        } else if (TextHelper.isEqual(event, "start")) {
            GameAnalytics.addProgressionEvent(GAProgressionStatus.Start, progression01, progression02, progression03);
        }
    }

    private void sendSourceResourceEvent(String currency, float amount, String itemType, String itemId) {
        GameAnalytics.addResourceEvent(GAResourceFlowType.Source, currency, amount, itemType, itemId);
    }

    private void sendSinkResourceEvent(String currency, float amount, String itemType, String itemId) {
        GameAnalytics.addResourceEvent(GAResourceFlowType.Sink, currency, amount, itemType, itemId);
    }

    /**
     * Registration with the adapter list happens once, on first creation; an instance made through
     * the public constructor is not registered.
     */
    public static NFGameAnalytics getInstance() {
        if (instance == null) {
            instance = new NFGameAnalytics();
            ModuleManager.getAdapters().register("nf_game_analytics_lib", instance);
        }
        return instance;
    }

    public NFGameAnalytics() {
        LogVersionName("nf_game_analytics_lib", "com.nf.game.analytics.BuildConfig");
    }

    /**
     * Called by name through the "CommonAnalytics" subscription in init, so renaming it breaks
     * delivery. The bundle is read from object index 1, and an empty one sends a plain design
     * event.
     */
    private void onCommonAnalytics(NFEvent event) {
        if (event != null) {
            String eventName = event.getString();
            NFBundle bundle = (NFBundle) event.getObject(1);

            if (bundle.getData().size() != 0) {
                logEventWithBundle(eventName, bundle);
            } else {
                logEvent(eventName);
            }
        }
    }

    @Override
    public void logEvent(String eventName) {
        sendSimpleDesignEvent(eventName);
    }

    @Override
    public void logEventWithBundle(String eventName, NFBundle bundle) {
        // A null bundle is sent as a design event without parameters.
        if (bundle == null) {
            sendSimpleDesignEvent(eventName);
        } else {
            sendDesignEventWithParams(eventName, bundle.toObjectMap());
        }
    }

    @Override
    public void logProgression(String event, String progression01, String progression02, String progression03, double score) {
        sendProgressionEvent(event, progression01, progression02, progression03, score);
    }

    @Override
    public void logResource(ResourceFlowType event, String currency, float amount, String itemType, String itemId) {
        // Flow types other than Source and Sink are ignored.
        if (event.equals(ResourceFlowType.Source)) {
            sendSourceResourceEvent(currency, amount, itemType, itemId);
        } else if (event.equals(ResourceFlowType.Sink)) {
            sendSinkResourceEvent(currency, amount, itemType, itemId);
        }
    }

    @Override
    public void init(Activity mActivity) {
        this.mActivity = mActivity;
        // Subscribed before the key check, so events are still routed when the SDK is never
        // initialized.
        NFNotification.SubscribeList("CommonAnalytics", this, "onCommonAnalytics");

        GameAnalytics.setEnabledInfoLog(LogHelper.isDebug());
        GameAnalytics.setEnabledVerboseLog(LogHelper.isDebug());
        // Build, currency and item-type setup stays before initialize, which the SDK expects.
        GameAnalytics.configureBuild(AppHelper.getVersionName());

        // resource
        String resource_currencies = ModuleManager.getConfig().getString("lib_ga_resource_currencies");
        if (!TextHelper.isBlank(resource_currencies)) {
            // The config value is a JSON string array, e.g. ["gold","gems"] becomes
            // {"gold","gems"}; a blank value skips this setup.
            String[] array = JsonParser.parseArray(resource_currencies, String.class).toArray(new String[0]);
            GameAnalytics.configureAvailableResourceCurrencies(array);
        }
        String ga_resource_item_types = ModuleManager.getConfig().getString("lib_ga_resource_item_types");
        if (!TextHelper.isBlank(ga_resource_item_types)) {
            String[] array2 = JsonParser.parseArray(ga_resource_item_types, String.class).toArray(new String[0]);
            GameAnalytics.configureAvailableResourceItemTypes(array2);
        }
        String gameKey = ModuleManager.getConfig().getString("lib_ga_key");
        String gameSecret = ModuleManager.getConfig().getString("lib_ga_secret");
        // Without both key and secret initialize is skipped, but the subscription and
        // configuration above have already run.
        if (TextHelper.isEmpty(gameKey) || TextHelper.isEmpty(gameSecret)) {
            LogHelper.warn("nf_game_analytics_lib", "sdk_key or sdk_secret is null");
            return;
        }
        GameAnalytics.initialize(mActivity, gameKey, gameSecret);
    }
}
