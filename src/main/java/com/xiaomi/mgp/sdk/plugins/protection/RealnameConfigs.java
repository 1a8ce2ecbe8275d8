/*
 * Reads a real-name strategy JSON once into final fields, exposed by getters plus a compact
 * toString.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import org.json.JSONObject;

/**
 * The real-name strategy of the game (fetchRealnameStratgy): whether login and pay are checked,
 * whether the check must pass, whether the real-name dialog may be shown, and the heartbeat
 * (heartStatus 1 = on) with its business id.
 */
public class RealnameConfigs {

    private final String bizId;
    private final boolean heartbeatEnable;
    private final boolean loginCheckEnable;
    private final boolean loginCheckMust;
    private final boolean loginCheckDialog;
    private final boolean payCheckEnable;
    private final boolean payCheckMust;
    private final boolean payCheckDialog;

    /**
     * data must be non-null; every key is read with an opt getter, so a missing flag is false and
     * a missing bizId is an empty string.
     */
    public RealnameConfigs(JSONObject data) {
        bizId = data.optString("bizId");
        // Only the number 1 turns the heartbeat on: a missing key gives 0, and 0 or 2 both leave
        // it off.
        heartbeatEnable = data.optInt("heartStatus") == 1;
        // The login and pay checks each read the same three flags, enable, must and dialog; the
        // dialog getters are named isLoginCheckDialogEnable and isPayCheckDialogEnable.
        loginCheckEnable = data.optBoolean("loginCheckEnable");
        loginCheckMust = data.optBoolean("loginCheckMust");
        loginCheckDialog = data.optBoolean("loginCheckDialog");
        payCheckEnable = data.optBoolean("payCheckEnable");
        payCheckMust = data.optBoolean("payCheckMust");
        payCheckDialog = data.optBoolean("payCheckDialog");
    }

    public String getBizId() {
        return bizId;
    }

    public boolean isHeartbeatEnable() {
        return heartbeatEnable;
    }

    public boolean isLoginCheckEnable() {
        return loginCheckEnable;
    }

    public boolean isLoginCheckMust() {
        return loginCheckMust;
    }

    public boolean isLoginCheckDialogEnable() {
        return loginCheckDialog;
    }

    public boolean isPayCheckEnable() {
        return payCheckEnable;
    }

    public boolean isPayCheckMust() {
        return payCheckMust;
    }

    public boolean isPayCheckDialogEnable() {
        return payCheckDialog;
    }

    @Override
    public String toString() {
        // Prints each check's flags in the order enable/must/dialog, so login=true/false/true
        // means enabled, not required, dialog allowed.
        return "RealnameConfigs{bizId=" + bizId + ", heartbeat=" + heartbeatEnable
                + ", login=" + loginCheckEnable + "/" + loginCheckMust + "/" + loginCheckDialog
                + ", pay=" + payCheckEnable + "/" + payCheckMust + "/" + payCheckDialog + "}";
    }
}
