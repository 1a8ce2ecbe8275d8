// Stand-in for the ShanYan (Chuanglan) one-key carrier login SDK, which cannot be had here.
// The machine's "SIM number" is the system property standin.sim.number (11 digits); with none set the
// prefetch fails (1023) and the module falls back to the SMS code. loginAuth hands back a carrier
// token from standin.CarrierTokens that the server stand-in turns back into the number.
// Codes as the callers read them: init and getPhoneInfo 1022 = success, loginAuth 1000 = success.
// Results are delivered on the main thread. There is no UI: the module draws its own page.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

import standin.CarrierTokens;

public class OneKeyLoginManager {
    private static final String SIM_NUMBER = "standin.sim.number";

    private static final OneKeyLoginManager sInstance = new OneKeyLoginManager();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mInitialised;
    private String mPrefetched;

    public static OneKeyLoginManager getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId, final InitListener listener) {
        mInitialised = true;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(1022, "init success");
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        String number = System.getProperty(SIM_NUMBER);
        int code = 1023;
        String result = "no SIM number";
        mPrefetched = null;
        if (!mInitialised) {
            result = "not initialised";
        } else if (number != null && number.matches("\\d{11}")) {
            String telecom = telecom(number);
            try {
                result = new JSONObject()
                        .put("number", number.substring(0, 3) + "****" + number.substring(7))
                        .put("telecom", telecom)
                        .put("protocolUrl", protocolUrl(telecom)).toString();
                code = 1022;
                mPrefetched = number;
            } catch (JSONException e) {
                result = e.toString();
            }
        }
        final int c = code;
        final String r = result;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.getPhoneInfoStatus(c, r);
            }
        });
    }

    /**
     * Succeeds only for the number prefetched last, while the SIM still holds it.
     */
    public void loginAuth(final LoginAuthListener listener) {
        String number = System.getProperty(SIM_NUMBER);
        int code = 1023;
        String result = "{\"message\":\"prefetch first\"}";
        if (mPrefetched != null && mPrefetched.equals(number)) {
            code = 1000;
            result = "{\"token\":" + JSONObject.quote(CarrierTokens.issue(number)) + "}";
        }
        final int c = code;
        final String r = result;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.getLoginTokenStatus(c, r);
            }
        });
    }

    /**
     * The operator by number segment: China Telecom and China Unicom segments, the rest China Mobile.
     */
    private static String telecom(String number) {
        String p = number.substring(0, 3);
        if ("133 149 153 173 177 180 181 189 190 191 193 199".contains(p)) {
            return "CTCC";
        }
        if ("130 131 132 145 155 156 166 167 171 175 176 185 186 196".contains(p)) {
            return "CUCC";
        }
        return "CMCC";
    }

    private static String protocolUrl(String telecom) {
        if ("CTCC".equals(telecom)) {
            return "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
        }
        if ("CUCC".equals(telecom)) {
            return "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
        }
        return "https://wap.cmpassport.com/resources/html/contract.html";
    }
}
