/*
 * Turns one request into one reported outcome: it builds the body, POSTs it, unwraps the reply
 * envelope, then records the result and tells the listener. Subclasses supply the v3 body
 * encryption, the data decryption and the token refresh. execute calls the refresh only for an
 * expired-token reply on a v3 call. Every path out of execute ends in setResult, run either here
 * or inside refreshToken2Token.
 */
package com.xiaomi.mgp.sdk.utils.net;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.utils.HttpListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One POST of JSON to mUrlString, synchronous on the calling thread.
 * v3: the body is createV3RequestParams(payload); plain: the payload itself.
 * The reply is the envelope {"code": int, "msg": String, "data": ...}; code 1 is success. A string
 * data is decrypted by parseV3Response, an object data is taken as it is.
 * Code 2003 (access token expired) on a call other than login/refreshToken goes to
 * refreshToken2Token, which refreshes the token and executes the request once more.
 * The listener is called once, on the main thread (MiGameSdk.runOnMainThread).
 */
public abstract class Connection {

    public static final int CODE_SUCCESS = 1;
    public static final int CODE_TOKEN_EXPIRED = 2003;
    private static final int TIMEOUT = 15000;

    protected String mUrlString;
    /**
     * Set before the null substitution, so it holds exactly what the caller passed, null included;
     * it is protected so subclasses can read it.
     */
    protected JSONObject mRequestData;

    private HttpListener mListener;
    /**
     * One object reused by every execute on this connection; each call overwrites it and returns
     * the same instance, so a caller keeping an earlier result sees later values.
     */
    private RequestResult mResult = new RequestResult();
    /**
     * Tells execute whether refreshToken2Token already reported a result, so the listener is not
     * told twice.
     */
    private boolean mResultSet;

    public void setUrlString(String urlString) {
        mUrlString = urlString;
    }

    public void setListener(HttpListener listener) {
        mListener = listener;
    }

    public RequestResult execute(JSONObject jo, boolean v3) {
        mRequestData = jo;
        mResultSet = false;
        if (jo == null) {
            jo = new JSONObject();
        }
        String body = v3 ? createV3RequestParams(jo) : jo.toString();
        // jo.toString() is at least {}, so only createV3RequestParams can give an empty body; that
        // fails before any network use, with REQUEST_ERROR and code -1.
        if (TextUtils.isEmpty(body)) {
            mResult.mStatus = NetworkSuccessStatus.REQUEST_ERROR;
            setResult(-1, null, "request error");
            return mResult;
        }
        String reply = post(body);
        // post returns null on any exception or non-200 status, so timeouts, refused connections
        // and server errors all land here.
        if (reply == null) {
            mResult.mStatus = NetworkSuccessStatus.NETWORK_ERROR;
            setResult(-1, null, "network error");
            return mResult;
        }
        int code;
        String msg;
        JSONObject data = null;
        try {
            JSONObject envelope = new JSONObject(reply);
            code = envelope.optInt("code", -1);
            msg = envelope.optString("msg");
            // An object is taken as it is, and a non-empty string is decrypted on v3 or parsed
            // directly otherwise. An array, a number or absent data leaves data null, so callers
            // get an empty object.
            Object raw = envelope.opt("data");
            if (raw instanceof JSONObject) {
                data = (JSONObject) raw;
            } else if (raw instanceof String && !TextUtils.isEmpty((String) raw)) {
                String plain = v3 ? parseV3Response((String) raw) : (String) raw;
                if (plain == null) {
                    // Thrown so an unreadable reply reaches the DATA_ERROR path below like any
                    // parse failure.
                    throw new IllegalStateException("data not readable");
                }
                data = new JSONObject(plain);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mResult.mStatus = NetworkSuccessStatus.DATA_ERROR;
            setResult(-1, null, "data error");
            return mResult;
        }
        mResult.mStatus = NetworkSuccessStatus.OK;
        // login and refreshToken are excluded so their own 2003 cannot start another refresh. On
        // any other v3 URL, if the refresh reports nothing, the listener gets onFailed(2003, msg).
        if (v3 && code == CODE_TOKEN_EXPIRED && !isTokenUrl()) {
            refreshToken2Token();
            if (!mResultSet) {
                setResult(code, null, msg);
            }
            return mResult;
        }
        setResult(code, data, msg);
        return mResult;
    }

    protected JSONObject createBaseParams() {
        JSONObject base = new JSONObject();
        try {
            base.put("appid", MiGameSdk.getInstance().getAppId());
            base.put("timestamp", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base;
    }

    /**
     * The posted task uses the values passed in and the data object captured now, not mResult's
     * fields, so a later execute that overwrites mResult cannot change what this callback
     * delivers.
     */
    protected void setResult(final int code, final JSONObject data, final String msg) {
        mResultSet = true;
        mResult.mApiCode = code;
        mResult.mMessage = msg;
        mResult.mResponseJson = data != null ? data : new JSONObject();
        Log.d("MiGameSDK", "http result " + mUrlString + " -> " + mResult);
        final HttpListener listener = mListener;
        if (listener == null) {
            return;
        }
        final JSONObject result = mResult.mResponseJson;
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (code == CODE_SUCCESS) {
                    listener.onSuccess(code, result, msg);
                } else {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    private boolean isTokenUrl() {
        return TextUtils.equals(mUrlString, UrlPath.getInstance().login())
                || TextUtils.equals(mUrlString, UrlPath.getInstance().refreshToken());
    }

    /**
     * Connect and read may each wait up to 15 seconds, and Android forbids network on the main
     * thread, so execute belongs on a worker thread.
     */
    private String post(String body) {
        HttpURLConnection connection = null;
        try {
            Log.d("MiGameSDK", "http post " + mUrlString);
            connection = (HttpURLConnection) new URL(mUrlString).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream os = connection.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("MiGameSDK", "http status " + connection.getResponseCode());
                return null;
            }
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            is.close();
            return new String(bos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Must return the full request body for payload; an empty or null result makes execute fail
     * with REQUEST_ERROR.
     */
    public abstract String createV3RequestParams(JSONObject payload);

    /**
     * Returns the plain JSON text of the reply's data string, or null when it cannot, which
     * execute reports as DATA_ERROR.
     */
    public abstract String parseV3Response(String responseData);

    /**
     * Runs on the thread of execute; if it calls setResult, execute reports nothing more.
     */
    public abstract String refreshToken2Token();
}
