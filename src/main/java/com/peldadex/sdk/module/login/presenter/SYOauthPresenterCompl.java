/*
 * Presenter for one-key carrier login. startOauth shows the view's loading indicator, asks
 * OneKeyLoginManager for a login token, and turns the outcome into MobileAgent calls with type
 * 23002. Any code other than 1000 reports failure, which makes MobileAgent fall back to
 * verification-code login. Code 1000 reports success with the parsed result. closeOauth reports a
 * cancel, and sendRequest forwards a protocol-page request.
 */
package com.peldadex.sdk.module.login.presenter;

import android.util.Log;
import android.view.View;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.peldadex.sdk.module.login.view.IOauthMobileView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SYOauthPresenterCompl implements IOauthPresenter {

    private IOauthMobileView mView;
    /**
     * The only token-callback code treated as success.
     */
    public static final int RES_CODE_SUC = 1000;

    public SYOauthPresenterCompl(IOauthMobileView view) {
        this.mView = view;
    }

    @Override
    public void closeOauth() {
        MobileAgent.getInstance().onMobileAuthCancel(23002, "shanyan close");
    }

    @Override
    public void setLoadingVisibility(int visibility) {

    }

    @Override
    public void sendRequest(int codeOauth, HashMap<String, Object> params) {
        // A null or empty map sends nothing; when present, the value under target must be a String
        // or the cast throws, and a missing key forwards null.
        if (params != null && !params.isEmpty()) {
            String targetProtocol = (String) params.get("target");
            MobileAgent.getInstance().onRequestBrowseWeb(targetProtocol, codeOauth);
        }
    }

    @Override
    public void startOauth(HashMap<String, Object> params) {
        // The token request completes later; its outcome arrives only through the listener below.
        mView.setLoadingVisibility(View.VISIBLE);
        OneKeyLoginManager.getInstance().loginAuth(new LoginAuthListener() {
            //可以通过返回码code来判断获取登录Token是否成功
            @Override
            public void getLoginTokenStatus(int code, String result) {
                Log.d("MiGameSDK", "oauth callback code-->" + code);
                Log.d("MiGameSDK", "oauth callback result-->" + result);

                // The failure report carries fixed text only; the raw code and result are logged
                // above but not forwarded.
                if (code != RES_CODE_SUC ) {
                    MobileAgent.getInstance().onMobileAuthFailed(23002, "shanyan login auth failed", "");
                }else{
                    JSONObject resultJson = null;
                    // Adds the login type and blanks the code-login fields, so this path returns
                    // the same keys as verification-code login. If result is not valid JSON,
                    // resultJson stays null and success is still reported with null params.
                    try {
                        resultJson = new JSONObject(result);
                        resultJson.put("loginType", "flashMobile");
                        resultJson.put("accessToken", "");
                        resultJson.put("mobile", "");
                        resultJson.put("verifyCode", "");
                        resultJson.put("areaCode", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MobileAgent.getInstance().onMobileAuthSuccess(23002, resultJson, "shanyan success");
                }

            }
        });
    }
}
