/*
 * Builds and sends the JSON requests of the phone binding flow and turns result codes into
 * messages for the user. Each request reads appid from the SDK singleton. Requests tied to the
 * account also read userId from shared preferences, which is 0 when absent. Bind, modify and
 * verify bodies are signed with SignUtils.encStr after all fields are set; the two code requests
 * are not signed. The bind request goes through UserDataManager; the others are posted with
 * HttpSender to UrlPath endpoints. getBindRequestTipText and showBindRequesTip share one mapping
 * from code to string resource.
 */
package com.xiaomi.mgp.sdk.plugins.bindphone;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.xiaomi.mgp.sdk.utils.net.Connection;

import org.json.JSONException;
import org.json.JSONObject;

public class BindRequestUtils {

    /**
     * For example, code 2008 gives migame_refreshtoken_expire, and any code not listed, such as
     * 500, gives migame_bind_failed.
     */
    public static String getBindRequestTipText(Context context, int errcode) {
        String tipText;
        if (errcode == Connection.CODE_SUCCESS) {
            tipText = ResourceHelper.getString(context, "migame_bind_success");
        } else if (errcode == 2002) {
            tipText = ResourceHelper.getString(context, "migame_has_bind_success");
        } else if (errcode == 2009 || errcode == 2008 || errcode == 2010) {// 本地token过期需要重新登录
            tipText = ResourceHelper.getString(context, "migame_refreshtoken_expire");
        } else {
            tipText = ResourceHelper.getString(context, "migame_bind_failed");
        }
        return tipText;
    }

    /**
     * In the bind request the number and code travel inside this nested object. The modify and
     * verify requests put them at the top level instead.
     */
    private static JSONObject createBindExtension(String phoneNum, String verifycode) {
        JSONObject extension = new JSONObject();
        try {
            extension.put("loginType", "mgpmobile");
            extension.put("token", "");
            extension.put("accessToken", "");
            extension.put("mobile", phoneNum);
            extension.put("verifyCode", verifycode);
            extension.put("areaCode", "86");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extension;
    }

    /**
     * If a put throws, the rest of the block is skipped, encStr included. The partly filled,
     * unsigned body is still passed to bindLoginUser.
     */
    public static void sendBindRequest(String phoneNum, String verifycode, BindDataListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("userId", userId);
            json.put("userName", "");
            json.put("channelId", Constants.USER_SIGN_IN_PHONE);// 帐号类型
            json.put("timestamp", StampUtils.timestamp());
            // The nonce here comes from the account-bind URL, while the code requests derive
            // theirs from the login URL.
            json.put("nonce", StampUtils.randstamp(UrlPath.getInstance().platformAccountBind()));
            json.put("extension", createBindExtension(phoneNum, verifycode));
            SignUtils.encStr(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserDataManager.getInstance().bindLoginUser(Constants.USER_SIGN_IN_PHONE, json, listener);
    }

    /**
     * Posts the new number and its code together with transId from sendVerifyBindInfoRequest,
     * which links the change to the old-number check.
     */
    public static void sendModifyBindInfoRequest(String phoneNum, String verifycode, String transId, HttpListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("userId", userId);
            json.put("userName", "");
            json.put("channelId", Constants.USER_SIGN_IN_PHONE);// 帐号类型
            json.put("transId", transId);
            json.put("mobile", phoneNum);
            json.put("verifyCode", verifycode);
            json.put("areaCode", "86");
            SignUtils.encStr(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender.sendSynPost(UrlPath.getInstance().modifyBindInfoV3(), json, listener);
    }

    /**
     * Checks a code for the currently bound number. Only the code is sent, with no mobile field,
     * so the server matches it against the account.
     */
    public static void sendVerifyBindInfoRequest(String verifyCode, HttpListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("userId", userId);
            json.put("userName", "");
            json.put("channelId", Constants.USER_SIGN_IN_PHONE);// 帐号类型
            json.put("verifyCode", verifyCode);
            json.put("areaCode", "86");
            SignUtils.encStr(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender.sendSynPost(UrlPath.getInstance().verifyBindInfoV3(), json, listener);
    }

    /**
     * Sends a code to a typed number. Only appid, the number, the area code and a nonce are sent,
     * with no userId and no signature.
     */
    public static void sendVerifyCodeRequest(String phoneNum, HttpListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("mobile", phoneNum);
            json.put("areaCode", "86");
            json.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender.sendSynPost(UrlPath.getInstance().getVerifyCode(), json, listener);
    }

    /**
     * The target is the account's bound number, so userId and the server token identify it. A null
     * MiToken sends an empty token.
     */
    public static void sendVerifyCodeV3Request(HttpListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        MiToken miToken = MiToken.getInstance();
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("userId", userId);
            json.put("channelId", Constants.USER_SIGN_IN_PHONE);// 帐号类型
            json.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
            json.put("token", (miToken != null) ? miToken.getServerToken() : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender.sendSynPost(UrlPath.getInstance().getVerifyCodeV3(), json, listener);
    }

    /**
     * A message that is empty, or the literal string "null", is replaced using the same code
     * mapping as getBindRequestTipText. The toast is skipped only when the chosen text is still
     * empty.
     */
    public static void showBindRequesTip(Context context, int code, String message) {
        if (TextUtils.isEmpty(message) || TextUtils.equals(message, "null")) {
            if (code == Connection.CODE_SUCCESS) {
                message = ResourceHelper.getString(context, "migame_bind_success");
            } else if (code == 2002) {// 手机已经绑定账户
                message = ResourceHelper.getString(context, "migame_has_bind_success");
            } else if (code == 2009 || code == 2008 || code == 2010) {// 本地token过期需要重新登录
                message = ResourceHelper.getString(context, "migame_refreshtoken_expire");
            } else {
                message = ResourceHelper.getString(context, "migame_bind_failed");
            }
        }
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

}
