/*
 * Turns SDK results and app details into JSON strings for the Unity side. Each method fills a
 * fresh JSONObject and returns its text, so callers never see an exception. A failed put is only
 * printed, and the fields added before it are still sent. createLogoutResult reuses the init
 * shape. createAppInfoResult reads the activity that UnityCallMethod holds and the MiGameSdk
 * singleton at the moment it is called.
 */
package com.mi.bigking;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.xiaomi.mgp.sdk.BuildConfig;
import com.xiaomi.mgp.sdk.MiGameSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the payloads of the Unity messages: JSON objects keyed by the parameter names (null
 * values are left out).
 */
public class UnityResultUtil {

    /**
     * Example: (0, 1, "u", null, null, "cn") gives an object with resultCode 0, isTouristAccount
     * 1, uid "u" and dataCenter "cn", and no token or cuserid key.
     */
    public static String createLoginResult(int resultCode, int isTouristAccount, String uid, String token, String cuserid, String dataCenter) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", resultCode);
            result.put("isTouristAccount", isTouristAccount);
            result.put("uid", uid);
            result.put("token", token);
            result.put("cuserid", cuserid);
            result.put("dataCenter", dataCenter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static String createBindResult(int resultCode, String uid, String cuserid) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", resultCode);
            result.put("uid", uid);
            result.put("cuserid", cuserid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static String createInitResult(int resultCode) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", resultCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * A logout result has the same single-field shape, {"resultCode": n}, so it reuses the init
     * builder.
     */
    public static String createLogoutResult(int resultCode) {
        return createInitResult(resultCode);
    }

    /**
     * The game's package and version, the SDK's version, and the appid once the SDK is initialised.
     */
    public static String createAppInfoResult() {
        JSONObject result = new JSONObject();
        try {
            // With no reference, or a reference whose get() gives null, activity stays null and
            // the package fields are skipped; the SDK fields are still added.
            Activity activity = UnityCallMethod.getRf() == null ? null : UnityCallMethod.getRf().get();
            if (activity != null) {
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                result.put("packageName", info.packageName);
                result.put("versionName", info.versionName);
                result.put("versionCode", info.versionCode);
            }
            result.put("sdkVersion", BuildConfig.VERSION_NAME);
            // getAppId() is read only behind this check, so a call made before the configurations
            // exist gives sdkVersion alone.
            if (MiGameSdk.getInstance().getSdkConfigurations() != null) {
                result.put("appId", MiGameSdk.getInstance().getAppId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
