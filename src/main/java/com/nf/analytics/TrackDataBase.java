/*
 * Base for event-tracking adapters. Every method is an empty hook for subclasses to override. It
 * covers event tracking with several property containers, event timers, user-profile updates,
 * common properties and purchase or subscription reports.
 */
package com.nf.analytics;

import android.os.Bundle;

import com.nf.model.ModelBase;
import com.nf.util.NFBundle;

import org.json.JSONObject;

public class TrackDataBase extends AnalyticsBase {
    public void track(final String eventName) {

    }

    public void track(final String eventName, final Bundle properties) {

    }

    public void track(final String eventName, final org.json.JSONObject properties) {

    }

    public void track(final String eventName, final ModelBase properties) {

    }

    public void track(final String eventName, final NFBundle properties) {

    }

    /**
     * Timer hooks come in start, pause, resume and end form; only the end hook receives
     * properties.
     */
    public void trackTimerStart(final String eventName) {

    }

    public void trackTimerEnd(final String eventName, JSONObject properties) {

    }

    public void trackTimerPause(final String eventName) {

    }

    public void trackTimerResume(final String eventName) {

    }

    public void userSet() {

    }

    public void userAdd(final Bundle properties) {

    }

    public void userAdd(JSONObject properties) {

    }

    public void userSet(final String key, final Object value) {

    }

    /**
     * Dynamic and static common properties each have set and clear hooks; the no-argument set form
     * takes no data.
     */
    public void setDynamicCommonProperties() {

    }

    public void setDynamicCommonProperties(final String key, final Object value) {

    }

    public void setDynamicCommonProperties(JSONObject properties) {

    }

    public void setStaticCommonProperties(final String key, final Object value) {

    }

    public void setStaticCommonProperties(JSONObject properties) {

    }

    public void userDelete() {

    }

    public void clearStaticCommonProperties() {

    }

    public void clearDynamicCommonProperties() {

    }

    /**
     * User-profile hooks cover set, add, set-once, unset by one or many keys, and delete.
     */
    public void userUnset(final String key) {

    }

    public void userUnset(String... key) {

    }

    public void userSetOnce(ModelBase properties) {

    }

    public void userSetOnce(JSONObject properties) {

    }

    public void userSetOnce(NFBundle properties) {

    }

    /**
     * Purchase and subscription reports pass the price as an untyped object for the subclass to
     * interpret.
     */
    public void reportPurchaseSuccess(String orderId, String code, double quantity, String currency, Object priceObj) {

    }

    public void reportSubscribeSuccess(String originalOrderId, String newOrderId, String code, double quantity, String currency, Object priceObj) {

    }
}
