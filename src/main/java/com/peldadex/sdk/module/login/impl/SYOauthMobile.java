/*
 * Runs a two-stage one-tap login with OneKeyLoginManager: init starts the library, and its success
 * callback immediately prefetches phone info. Both callbacks record their outcome as Boolean flags
 * in dataCache. A successful prefetch also stores the number, two values that OauthUtils derives
 * from the operator field, and the protocol URL. login reads only the flags: when both are true it
 * hands the whole map to SYOauthActivity in a Bundle, and otherwise it reports a failure with code
 * 23002. The callbacks are asynchronous, so a login call that arrives before they succeed sees
 * false flags and fails.
 */
package com.peldadex.sdk.module.login.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.SetupConfig;
import com.peldadex.sdk.module.login.activity.SYOauthActivity;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.peldadex.sdk.module.login.utils.OauthUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SYOauthMobile implements IPluginMobile {

    /**
     * Public keys for the phone-data entries in the map and for the Bundle entry that carries the
     * map to SYOauthActivity.
     */
    public static final String DATA_MOB_DES = "mobile_des";
    public static final String DATA_OPR_DES = "operator_des";
    public static final String DATA_PRO_DES = "protocol_des";
    public static final String DATA_PRO_URL = "protocol_url";
    public static final String BUNDLE_DES = "bundle_des";
    /**
     * Private keys for the two status flags and for the fields read from the prefetch result JSON.
     */
    private static final String P_INIT_RES = "init_result";
    private static final String P_PRE_RES = "pre_result";
    private static final String P_PRE_MOBILE = "number";//手机号码
    private static final String P_PRE_OPR = "telecom";//运营商
    private static final String P_PRE_URL = "protocolUrl";//协议链接地址

    /**
     * The status code both callbacks treat as success; any other code leaves the matching flag
     * false.
     */
    private static final int CODE_RES_SUC = 1022;//成功状态码
    private HashMap<String, Object> dataCache = new HashMap<>();

    @Override
    public void init(Context context, SetupConfig settings) {
        // Both flags are written as false before the asynchronous init starts, so login finds them
        // present and fails until the callbacks report success; calling init again resets them the
        // same way.
        dataCache.put(P_INIT_RES, false);
        dataCache.put(P_PRE_RES, false);
        OneKeyLoginManager.getInstance().init(context, settings.getOauthAppId(), new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                Log.e("MiGameSDK", "SYOauthMobile init callback code-->" + code);
                Log.e("MiGameSDK", "SYOauthMobile init callback result-->" + result);
                dataCache.put(P_INIT_RES, code == CODE_RES_SUC);
                switch (code) {
                    case CODE_RES_SUC:
                        // Prefetch is chained to init success, so it does not run when init fails
                        // and the prefetch flag stays false.
                        prefetch();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void prefetch() {
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                Log.d("MiGameSDK", "SYOauthMobile getPhoneInfoStatus callback code-->" + code);
                Log.d("MiGameSDK", "SYOauthMobile getPhoneInfoStatus callback result-->" + result);
                // The flag is set from the code alone, before the JSON is parsed.
                dataCache.put(P_PRE_RES, code == CODE_RES_SUC);
                switch (code) {
                    case CODE_RES_SUC:
                        JSONObject jsonObject = null;
                        String number = null;
                        String cucc_cmcc_ctcc = null;
                        String protocolUrl = null;
                        try {
                            jsonObject = new JSONObject(result);
                            number = jsonObject.getString(P_PRE_MOBILE);
                            cucc_cmcc_ctcc = jsonObject.getString(P_PRE_OPR);
                            protocolUrl = jsonObject.getString(P_PRE_URL);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dataCache.put(DATA_MOB_DES, number);
                        // OauthUtils maps the same operator value into two entries, one under
                        // DATA_OPR_DES and one under DATA_PRO_DES.
                        dataCache.put(DATA_OPR_DES, OauthUtils.getTelecom(cucc_cmcc_ctcc));
                        dataCache.put(DATA_PRO_DES, OauthUtils.getProtocol(cucc_cmcc_ctcc));
                        dataCache.put(DATA_PRO_URL, protocolUrl);
                        Analytics.track(BeanFactory.createLogin("165.63.7.1.7844", 0, "", MobileAgent.LOGIN_MOBILE, 23002));
                        break;
                    default:
                        Analytics.track(BeanFactory.createLogin("165.63.7.1.7844", 1, "", MobileAgent.LOGIN_MOBILE, 23002));
                        break;
                }

            }
        });
    }


    @Override
    public void login(Context context) {
        // An empty map means init never ran; the isEmpty check comes before the casts, so the
        // Boolean unboxing is not reached on missing flags.
        if (dataCache != null
                && !dataCache.isEmpty()
                && (Boolean) dataCache.get(P_INIT_RES)
                && (Boolean) dataCache.get(P_PRE_RES)) {
            Bundle bundle = new Bundle();
            // The map is put into the Bundle as a Serializable, so the status flags travel along
            // with the phone data.
            bundle.putSerializable(BUNDLE_DES, dataCache);
            Analytics.track(BeanFactory.createView("165.65.0.1.4400"));
            Intent intent = new Intent(context, SYOauthActivity.class);
            // type carries 23002, the same code this class uses for its failure report and its
            // analytics events.
            intent.putExtra("type", 23002);
            intent.putExtra("input_data", bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        } else {
            MobileAgent.getInstance().onMobileAuthFailed(23002, "SYOauthMobile prepare failed", "");
        }
    }

    @Override
    public void quit(Context context) {
        Log.d("MiGameSDK", "SYOauthMobile call quit");
    }
}
