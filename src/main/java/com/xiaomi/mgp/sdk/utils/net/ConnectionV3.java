/*
 * Builds encrypted request bodies and decrypts responses, choosing per request between login mode
 * and token mode. In login mode (login or refresh URL, or no token at all) the payload is
 * RSA-encrypted with the server public key and carries a fresh random key as clientAesKey. In
 * token mode it is AES-CBC encrypted with the token's AES key and signed with the V3 scheme.
 * createV3RequestParams sets mRequestRandomKey, isLoginRequest and mMiToken, and parseV3Response
 * reads them through getFinalAesKey, so the build call must come before the parse on the same
 * instance. refreshToken2Token tries one token refresh through a separate instance, then runs the
 * original request again.
 */
package com.xiaomi.mgp.sdk.utils.net;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.AESEncryption;
import com.xiaomi.mgp.sdk.utils.Base64;
import com.xiaomi.mgp.sdk.utils.MD5;
import com.xiaomi.mgp.sdk.utils.RSAHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionV3 extends Connection {

    /**
     * Token snapshot taken when params are built; parseV3Response decrypts with this same object's
     * key through getFinalAesKey.
     */
    private MiToken mMiToken;

    // 请求参数中的随机数，用于登录接口加密数据
    private String mRequestRandomKey;

    // request或response是否为登录接口
    private boolean isLoginRequest;

    /**
     * Counts refresh attempts on this instance; once it is 1, a later call resets the token and
     * reports expiry instead of refreshing again.
     */
    private int tokenIndex = 0;

    @Override
    public String createV3RequestParams(JSONObject payload) {
            Log.d("MiGameSDK", "createV3RequestParams begin");
        //初始化代理随机数和判断创建type
        mRequestRandomKey = MD5.getMD5_16(UUID.randomUUID().toString().getBytes());
        // A missing token also forces login mode, so the RSA path is used rather than AES with no
        // key.
        isLoginRequest = isLoginRequest() || MiToken.getInstance() == null;

            Log.d("MiGameSDK", "Request is login:" + isLoginRequest);

        mMiToken = MiToken.getInstance();

        try {
            if (isLoginRequest) {
                // login：删除sign字段，替换clientAesKey字段
                payload.remove("sign");
                // The random key goes inside the RSA-encrypted payload, and parseV3Response later
                // decrypts the reply with it.
                payload.put("clientAesKey", mRequestRandomKey);
            } else {
                // 新的加密接口均添加以下字段:替换token字段
                if (mMiToken != null && payload.has("token")) {
                    // The token is swapped only when the payload already has a token field, so
                    // payloads without one stay unchanged.
                    payload.remove("token");
                    payload.put("token", mMiToken.getServerToken());
                }
            }

        } catch (JSONException e) {
            // A JSON failure is only logged, and encryption goes on with the payload as modified
            // so far.
            e.printStackTrace();
        }

        try {
            String originData = payload.toString();
            String data;
            if (isLoginRequest) {
                data = RSAHelper.encryptByPublicKey(originData, MiGameSdk.getInstance().getServerPublicKey());
            } else {
                if (mMiToken == null) {
                     // A missing token returns null, unlike the empty string returned on
                     // exceptions, so callers can tell the two apart.
                     Log.d("MiGameSDK", "createV3RequestParams token is null 1");
                    return null;
                }
                // AES-CBC ciphertext is Base64-encoded so it can sit in the JSON "data" string.
                data = Base64.encode(AESEncryption.Encrypt_CBC(originData, mMiToken.getAesKey().getBytes()));
            }

            //基本参数
            JSONObject baseJsonObject = createBaseParams();
            Log.d("MiGameSDK", "v3 baseJsonObject:" + baseJsonObject);

            //data字段
            baseJsonObject.put("data", data);


            // Token requests also carry the token at the top level and use V3 signing, while login
            // requests use the older encStr signing.
            if (!isLoginRequest) {

                //token
                if (mMiToken == null) {
                    Log.d("MiGameSDK", "createV3RequestParams token is null 2");
                    return null;
                }
                baseJsonObject.put("token", mMiToken.getServerToken());
                //sign
                SignUtils.encStrV3(baseJsonObject);
            } else {
                //sign
                SignUtils.encStr(baseJsonObject);
            }
                    Log.d("MiGameSDK", "createV3RequestParams success");
            return baseJsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();

                    Log.d("MiGameSDK", "createV3RequestParams exception");
            // Any encryption, JSON or signing failure yields an empty string rather than null.
            return "";
        }
    }

    @Override
    public String parseV3Response(String responseData) {
            Log.d("MiGameSDK", "parseV3Response begin");
        // Null or empty input returns null without any decrypt attempt.
        if (TextUtils.isEmpty(responseData)) {
                    Log.d("MiGameSDK", "parseV3Response content is null");
            return null;
        }

        try {
            // The response is Base64 text: it is decoded, then AES-CBC decrypted with the key
            // picked by getFinalAesKey, then read as UTF-8.
            byte[] encryptData = Base64.decode2Bytes(responseData);

            byte[] decryptData;
            // 登录或者刷新token接口使用客户端生成的密码解密，其他接口使用token的密钥
            decryptData = AESEncryption.Decrypt_CBC(encryptData, getFinalAesKey().getBytes());
            String result = new String(decryptData, "UTF-8");
                    Log.d("MiGameSDK", "parseV3Response success");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any decode or decrypt failure also ends here with null.
        return null;
    }

    @Override
    public String refreshToken2Token() {
        try {
            Log.d("MiGameSDK", "refreshToken2Token begin");
            // Only one refresh is allowed per instance, which stops a loop of refresh and retry on
            // repeated expiry.
            if (tokenIndex >= 1) {
                MiToken.reset();
                setResult(CODE_TOKEN_EXPIRED, null,
                        "\u7528\u6237\u767b\u5f55\u4fe1\u606f\u8fc7\u671f\uff0c\u8bf7\u5c1d\u8bd5\u91cd\u65b0\u767b\u5f55");
                    Log.d("MiGameSDK", "refreshToken2Token index >= 1");
                return null;
            }
            tokenIndex++;
            String pid = "";
            if (mRequestData != null) {
                int channelId = mRequestData.optInt("channelId");

                if (mUrlString.equals(UrlPath.getInstance().createOrder())) {
                    pid = "";
                } else if (mUrlString.equals(UrlPath.getInstance().queryPurchaseLimitsUrl())) {
                    pid = "";
                    channelId = -9999;
                }
                if(!TextUtils.isEmpty(pid)){
                    Analytics.track(BeanFactory.createOrder(pid, 1, Constants.PurchaseCode.CODE_PAY_TOKEN_EXPIRED, "", channelId));
                }
            }

            // The refresh body holds the configured appid, the stored userId (0 when absent), the
            // current refresh token and a nonce stamped for the refresh URL.
            long appid = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
            long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
            String refreshToken = MiToken.getInstance().getRefreshToken();

            JSONObject refreshTokenJsonObj = new JSONObject();

            refreshTokenJsonObj.put("appid", appid);
            refreshTokenJsonObj.put("userId", userId);
            refreshTokenJsonObj.put("refreshToken", refreshToken);
            refreshTokenJsonObj.put("nonce", StampUtils.randstamp(UrlPath.getInstance().refreshToken()));

            // A separate instance keeps its own random key, token snapshot and counter. Because
            // its URL is the refresh URL, it runs in login mode.
            ConnectionV3 refreshConnection = new ConnectionV3();
            refreshConnection.setUrlString(UrlPath.getInstance().refreshToken());

            RequestResult result = refreshConnection.execute(refreshTokenJsonObj, true);

            // Only a network OK together with an API success counts; the new token is stored, and
            // the original request data is executed again on this instance.
            if (result.mStatus == NetworkSuccessStatus.OK && result.mApiCode == CODE_SUCCESS) {
                MiToken.updateToken(result.mResponseJson);
                    Log.d("MiGameSDK", "refreshToken2Token success");
                // 刷新token成功后重新执行原请求
                this.execute(mRequestData, true);

            } else if (result.mApiCode == 2009) {
                // This code also clears the stored token, so the next request starts from a login.
                MiToken.reset();
                setResult(result.mApiCode, null,
                        "\u7528\u6237\u767b\u5f55\u4fe1\u606f\u8fc7\u671f\uff0c\u8bf7\u5c1d\u8bd5\u91cd\u65b0\u767b\u5f55");
                    Log.d("MiGameSDK", "refreshToken2Token fail:" + result.mApiCode);
            } else {
                // Other failures report the API code but keep the stored token.
                setResult(result.mApiCode, null,
                        "\u7528\u6237\u767b\u5f55\u4fe1\u606f\u8fc7\u671f\uff0c\u8bf7\u5c1d\u8bd5\u91cd\u65b0\u767b\u5f55");
                    Log.d("MiGameSDK", "refreshToken2Token fail:" + result.mApiCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
                    Log.d("MiGameSDK", "refreshToken2Token exception");
        }
        // Always null; the outcome travels through setResult or through the re-executed request.
        return null;
    }

    /**
     * Login mode uses the per-request random key; token mode uses the token's AES key, or an empty
     * string when no token was captured.
     */
    private String getFinalAesKey() {
        if (isLoginRequest) {
            return mRequestRandomKey;
        } else {
            return mMiToken != null ? mMiToken.getAesKey() : "";
        }
    }

    /**
     * TextUtils.equals tolerates a null mUrlString, which then counts as not a login request.
     */
    private boolean isLoginRequest() {
        return TextUtils.equals(mUrlString, UrlPath.getInstance().login()) || TextUtils.equals(mUrlString, UrlPath.getInstance().refreshToken());
    }

}
