/*
 * Presenter for verification-code login, type 23003. sendRequest asks MobileAgent to send a code
 * to the entered number and maps the reply code to a toast. startOauth sends the number and code
 * for checking and passes the outcome to the view through setOauthState. Both go through
 * MobileAgent's registered helper, so without one nothing is sent and no listener method runs.
 * closeOauth reports a cancel.
 */
package com.peldadex.sdk.module.login.presenter;

import com.peldadex.sdk.module.login.listener.OnRequestListener;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.peldadex.sdk.module.login.view.IOauthMobileView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VCOauthPresenterCompl implements IOauthPresenter {

    private IOauthMobileView mView;

    public VCOauthPresenterCompl(IOauthMobileView mView) {
        this.mView = mView;
    }

    @Override
    public void closeOauth() {
        MobileAgent.getInstance().onMobileAuthCancel(23003, "verifyCode close");
    }

    @Override
    public void setLoadingVisibility(int visibility) {

    }

    @Override
    public void sendRequest(int codeOauth, HashMap<String, Object> params) {
        // Null or empty params leave empty strings; a map without these keys yields null values
        // instead, since get returns null.
        String mobile = "";
        String areaCode = "";
        if (params != null && !params.isEmpty()) {
            mobile = (String) params.get("mobile");
            areaCode = (String) params.get("areaCode");
        }
        // Each anonymous listener fills only the method for its own request and leaves the other
        // two empty.
        MobileAgent.getInstance().onRequestVerifyCode(mobile, areaCode, new OnRequestListener() {
            @Override
            public void onVerifyCodeFinished(int code, JSONObject res, String msg) {
                // 7001: 手机号格式错误, 7003: 获取次数超限, 1: 发送成功
                if (code == 7001) {
                    // Codes are checked independently; any code not listed, for example 7002,
                    // shows no toast.
                    mView.showToast("手机号输入错误");
                }
                if (code == 7003) {
                    mView.showToast("验证码获取次数超限，请明天再尝试");
                }
                if (code == 1) {
                    mView.showToast("验证码发送成功");
                }
            }

            @Override
            public void onCheckPhoneFinished(int code, JSONObject res, String msg) {

            }

            @Override
            public void onBrowseWebFinished(int code, String msg) {

            }
        });
    }

    @Override
    public void startOauth(HashMap<String, Object> params) {
        String mobile = "";
        String verifyCode = "";
        if (params != null && !params.isEmpty()) {
            mobile = (String) params.get("mobile");
            verifyCode = (String) params.get("verifyCode");
        }
        MobileAgent.getInstance().onRequestCheckPhone(mobile, verifyCode, new OnRequestListener() {
            @Override
            public void onCheckPhoneFinished(int code, JSONObject res, String msg) {
                // 2005: 验证码已过期, 2006: 验证码不匹配
                if (code == 2005) {
                    mView.setOauthState(false, null);
                    mView.showToast("验证码已过期,请重新获取");
                    return;
                }
                if (code == 2006) {
                    mView.setOauthState(false, null);
                    mView.showToast("验证码不匹配,请输入正确的验证码或手机号");
                    return;
                }
                // Every code except 2005 and 2006 reaches here. Only 1 counts as success, yet the
                // view still gets the mobile and msg as extra for other codes: code 3 gives
                // setOauthState(false, {mobile, extra}). optString yields an empty string when res
                // has no mobile.
                String mobile = res != null ? res.optString("mobile") : "";
                boolean isSuccess = code == 1;
                JSONObject result = new JSONObject();
                try {
                    result.put("mobile", mobile);
                    result.put("extra", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mView.setOauthState(isSuccess, result);
            }

            @Override
            public void onVerifyCodeFinished(int code, JSONObject res, String msg) {

            }

            @Override
            public void onBrowseWebFinished(int code, String msg) {

            }
        });
    }
}
