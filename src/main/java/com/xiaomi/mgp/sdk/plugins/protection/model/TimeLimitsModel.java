/*
 * Holds the fatigue status and message from one JSON object, read at construction.
 */
package com.xiaomi.mgp.sdk.plugins.protection.model;

import org.json.JSONObject;

/**
 * A minor's play-time state (updateMinorStateUrl): fatigueRemindStatus 1 within the limits,
 * 2 sleep time near, 3 sleep time, 4 play time nearly used up, 5 used up; and the server's text.
 */
public class TimeLimitsModel {

    private final int fatigueRemindStatus;
    private final String fatigueRemindMsg;

    public TimeLimitsModel(JSONObject data) {
        // A missing key gives 0, which lies outside the listed 1 to 5 values; a missing message
        // gives an empty string.
        fatigueRemindStatus = data.optInt("fatigueRemindStatus");
        fatigueRemindMsg = data.optString("fatigueRemindMsg");
    }

    public int getFatigueRemindStatus() {
        return fatigueRemindStatus;
    }

    public String getFatigueRemindMsg() {
        return fatigueRemindMsg;
    }
}
