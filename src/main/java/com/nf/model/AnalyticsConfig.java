/*
 * Model of one automatic analytics rule parsed from JSON. SetKeyValue must run after parsing to
 * fill the four key fields, because the JSON does not carry them. The threshold lists are exposed
 * exactly as they were parsed.
 */
package com.nf.model;

import com.nf.util.NFString;

import java.util.List;

/**
 * One automatic BI rule from the "RemoteConfigs" section or a remote *_event_json value, e.g.
 * {"EventName":"Online","EventKey":"online_","Status":1,"TimeType":100,"Firebase":[5,10,30]}.
 */
public class AnalyticsConfig extends ModelBase {
    /**
     * The group the rule belongs to: GameEnd, Online, Retention, AdsTime, IntShow, ...
     */
    public String EventName;
    /**
     * Prefix of the events sent, and the counter key; derived from EventName when absent.
     */
    public String EventKey;
    /**
     * Set only by SetKeyValue, derived from EventKey; null until SetKeyValue runs.
     */
    public String EventKeyIdx;
    public String EventSingularKey;
    public String EventSingularKeyIdx;
    /**
     * 1 means the rule is active.
     */
    public int Status;
    /**
     * NFTimeType: 100 lifelong, 101 daily, 102 new user window, 103 cumulative revenue.
     */
    public int TimeType;
    /**
     * Hours of the new user window (TimeType 102).
     */
    public long TimeValue;
    /**
     * NFConditionType; 50401 means the Evaluator expression must hold for the ad's ecpm.
     */
    public int ConditionType;
    public String Evaluator;
    /**
     * Thresholds sent to Firebase and to Singular; null skips that backend.
     */
    public List<Double> Firebase;
    public List<Double> Singular;

    /**
     * Fills the counter keys, which are not part of the JSON. The Firebase and Singular counters
     * of one rule are kept apart, and so are the threshold indexes.
     */
    public void SetKeyValue() {
        // IsNullOrEmpty treats both null and "" as missing, so an empty EventKey also falls back
        // to EventName. If EventName is null too, string concatenation gives "null_".
        if (NFString.IsNullOrEmpty(EventKey)) {
            EventKey = EventName + "_";
        }
        // For EventKey "online_" the keys become "online_idx", "online_singular" and
        // "online_singular_idx". With no EventKey and EventName "GameEnd" they are "GameEnd_",
        // "GameEnd_idx", "GameEnd_singular" and "GameEnd_singular_idx".
        EventKeyIdx = EventKey + "idx";
        EventSingularKey = EventKey + "singular";
        EventSingularKeyIdx = EventSingularKey + "_idx";
    }

    /**
     * Returns the parsed list itself, possibly null, so changes made through it change this rule.
     */
    public List<Double> GetFirebaseList() {
        return Firebase;
    }

    public List<Double> GetSingularList() {
        return Singular;
    }
}
