/*
 * Writes five device keys into the caller's object, replacing any existing values under those
 * names.
 */
package com.xiaomi.mgp.sdk.plugins.utils;

import android.os.Build;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.login.MiGameVisitorID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the device's fields to a request body (the privacy report).
 */
public class DeviceHelper {

    public static void deviceStamp(JSONObject object) throws JSONException {
        // The visitor id store is initialised with the application before the id is read, on every
        // call.
        MiGameVisitorID.init(MiGameSdk.getInstance().getApplication());
        object.put("deviceId", MiGameVisitorID.getInstance().getID());
        object.put("brand", Build.BRAND);
        object.put("model", Build.MODEL);
        object.put("osVersion", Build.VERSION.RELEASE);
        object.put("platform", "android");
    }
}
