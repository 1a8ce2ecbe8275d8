/*
 * Signing changes the given JSONObject in place, replacing any earlier sign field.
 */
package com.xiaomi.mgp.sdk.utils;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Adds "sign" to a request: MD5 of the other fields as "k1=v1&k2=v2..." (keys sorted) followed by
 * "&key=" and the key. encStr signs with the game's appkey, encStrV3 with the token's signKey.
 */
public class SignUtils {

    public static void encStr(JSONObject params) {
        sign(params, MiGameSdk.getInstance().getAppKey());
    }

    public static void encStrV3(JSONObject params) {
        MiToken token = MiToken.getInstance();
        // With no token, the appkey signs instead.
        sign(params, token != null ? token.getSignKey() : MiGameSdk.getInstance().getAppKey());
    }

    private static void sign(JSONObject params, String key) {
        try {
            // Removing the old sign first keeps it out of the signed text, so signing twice gives
            // the same result; if anything then throws, params are left with no sign at all.
            params.remove("sign");
            List<String> keys = new ArrayList<String>();
            Iterator<String> it = params.keys();
            while (it.hasNext()) {
                keys.add(it.next());
            }
            Collections.sort(keys);
            StringBuilder sb = new StringBuilder();
            for (String k : keys) {
                // For {"b":2,"a":"x"} and key K the text is a=x&b=2&key=K, and its MD5 hex becomes
                // sign.
                sb.append(k).append('=').append(params.opt(k)).append('&');
            }
            sb.append("key=").append(key);
            params.put("sign", MD5.getMD5(sb.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
