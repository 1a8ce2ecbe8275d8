/*
 * Receives the SDK's result callbacks and passes the ones that matter to Unity through
 * UnityCallMethod's send methods. Init, login, logout and tourist-bind results are forwarded. Pay,
 * privacy, switch-account and destroy results are only logged, and the other callbacks are empty.
 * InitMiSDK creates and registers the instance, and the init handler here is the one place that
 * sets UnityCallMethod.isInit.
 */
package com.mi.bigking;

import android.util.Log;

import com.peldadex.sdk.SDKTools;
import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.bean.UPurchase;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.platform.PeldaDexInitListener;

import java.util.Map;

public class MiSdkCallBackListener implements PeldaDexInitListener {
    @Override
    public void onInitResult(int resultCode, String msg) {
        Log.d("PeldaDexSDK", "init result.code:" + resultCode + ";msg:" + msg);
        // Reduces the SDK's init codes to three values for Unity. Code 1 stays 1 and marks the SDK
        // as initialized, -121 is passed through, and 2, 3 and every other code become 2; for
        // example, code 3 reaches Unity as 2. On any failure isInit stays false, so InitMiSDK can
        // be called again.
        switch (resultCode) {
            case 1:
                UnityCallMethod.isInit = true;
                //init success
                UnityCallMethod.sendInitResultMessageToUnity(1);
                break;
            case 2:
                UnityCallMethod.sendInitResultMessageToUnity(2);
                break;
            case 3:
                UnityCallMethod.sendInitResultMessageToUnity(2);
                break;
            case -121:
                UnityCallMethod.sendInitResultMessageToUnity(-121);
                break;
            default:
                UnityCallMethod.sendInitResultMessageToUnity(2);
                break;
        }
    }

    @Override
    public void onLoginResult(int resultCode, UToken uToken) {

        // Only codes 4, 5 and 43 reach Unity; any other login code is dropped without sending a
        // message.
        switch (resultCode) {
            case 4:
                String uid = uToken.getUserID();
                String token = uToken.getToken();
                Log.d("PeldaDexSDK", "login result. uid:" + uid + ";token:" + token);
                // The tourist flag is sent as 1 or 0, together with the user id, token, SDK user
                // id and data center read from the token.
                UnityCallMethod.sendLoginResultMessageToUnity(resultCode, uToken.isTouristAccount() ? 1 : 0, uid, token, uToken.getSdkUserID(), uToken.getDataCenter());
                break;
            case 5:
                Log.d("PeldaDexSDK", "login failed from sdk.");
                UnityCallMethod.sendLoginResultMessageToUnity(5, null, null);
                break;
            case 43:
                UnityCallMethod.sendLoginResultMessageToUnity(43, null, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPayResult(int resultCode, String msg) {
        Log.d("PeldaDexSDK", "pay result. code:" + resultCode + ";msg:" + msg);
    }

    @Override
    public void onSwitchAccount(UToken uToken) {
        // Only logs the login URL read from the app's metadata through the activity held by
        // UnityCallMethod; an account switch sends nothing to Unity.
        Log.d("PeldaDexSDK", "the login test url is " + SDKTools.getMetaData(UnityCallMethod.getRf().get(), "PeldaDex_LOGIN_GAME_URL"));
    }

    @Override
    public void onDestroy() {
        Log.d("PeldaDexSDK", "game onDestroy callback called.");
    }

    @Override
    public void onPrivacyResult(int code, String msg) {
        // Only code 1018 is logged; other privacy codes are ignored.
        if (code == 1018) {
            Log.d("PeldaDexSDK", "onPrivacyResult code:" + code);
        }
    }

    @Override
    public void onSinglePayResult(int resultCode, PeldaDexOrder order) {
        Log.d("PeldaDexSDK", "single pay callback. code:" + resultCode);
    }

    @Override
    public void onResult(int resultCode, String msg) {

    }

    @Override
    public void onShareResult(int resultCode, String msg) {

    }

    @Override
    public void onFetchProductsResult(int resultCode, Map<String, PeldaDexProduct> products) {

    }

    @Override
    public void onLogout(int resultCode, String msg) {
        // The logout code is forwarded unchanged, whether it means success or failure.
        UnityCallMethod.sendLogoutResultMessageToUnity(resultCode);
    }

    @Override
    public void onTouristBindResult(int resultCode, UToken uToken) {
        // Code 31001 carries the bound user id and the SDK user id; any other code is forwarded
        // with both set to null.
        switch (resultCode) {
            case 31001:
                String uid = uToken.getUserID();
                String cuserid = uToken.getSdkUserID();
                Log.d("PeldaDexSDK", "login result. uid:" + uid + ";cuserid:" + cuserid);
                UnityCallMethod.sendBindResultMessageToUnity(resultCode, uid, cuserid);
                break;
            default:
                UnityCallMethod.sendBindResultMessageToUnity(resultCode, null, null);
                break;
        }
    }

    @Override
    public void onRechargeResult(int resultCode, PeldaDexOrder order) {

    }

    @Override
    public void onFirstTouristLogin() {

    }

    @Override
    public void onCustomInitResult(String result) {

    }

    @Override
    public void onPurchaseResult(int resultCode, String msg, UPurchase uPurchase) {

    }
}
