/*
 * Sends form-encoded POST requests to a fixed account host and delivers the parsed outcome to an
 * IHttpListener on the main thread. gennerateBody turns a flat JSONObject into form fields and
 * appends two fixed fields. synPost sends that body asynchronously with enqueue, then sorts the
 * reply into transport failure, HTTP error, unparsable body, server error or success. Every
 * listener call is posted through the shared main-looper handler, so callers can touch UI from
 * their callbacks.
 */
package com.xiaomi.mgp.sdk.platformsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.mgp.sdk.platformsdk.PlatformSdk;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PFHttpHelper {
    /**
     * Bound to the main looper when the class loads; OkHttp callbacks run on worker threads, so
     * each listener call is posted through this handler.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * onSuccess only ever receives code 0 plus the reply's data object, which may be null.
     * onFailed receives an HTTP status, 404 for a transport failure, or a nonzero server code.
     */
    public interface IHttpListener {
        void onSuccess(int code, JSONObject jsonObject);
        void onFailed(int code, String msg);
    }
    /**
     * Copies each top-level key with getString and logs and skips any key that throws. The two
     * fixed fields are appended afterwards, so an input that already holds "appid" or "area" sends
     * that field twice.
     */
    private static FormBody gennerateBody(JSONObject jsonObject) {
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                builder.add(key, jsonObject.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        builder.add("appid", "21012");
        builder.add("area", "HKMOTW");
        return builder.build();
    }

    /**
     * Despite the name, the call is asynchronous: enqueue returns at once and the result arrives
     * later through the listener. A new client with 10 s connect/write and 30 s read timeouts is
     * built per call. api is appended directly to the base, so it must start with its own slash.
     */
    public static void synPost(String api, JSONObject jsonObject, final IHttpListener listener) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        String url = "https://account.example" + api;
        final Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                .url(url)
                .post(gennerateBody(jsonObject))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //网络挂了
                Log.d("PlatformSDK","request failed because the network");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Network-level failures have no HTTP status, so 404 and the localized
                        // network-error text stand in.
                        listener.onFailed(404, ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_network_error"));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only HTTP 200 bodies are parsed; every other status falls to the else branch.
                if (response.code() == 200) {
                    JSONObject resultJsonObject = null;
                    try {
                        // string() reads the whole body and closes it; a body that is not a JSON
                        // object leaves resultJsonObject null, which is reported as a network
                        // error.
                        resultJsonObject = new JSONObject(response.body().string());
                        Log.d("PlatformSDK", "request success --> " + resultJsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (resultJsonObject == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed(response.code(), ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_network_error"));
                            }
                        });
                        return;
                    }
                    // optInt returns 0 when "code" is absent or not numeric, so such a reply is
                    // handled as success.
                    final int code = resultJsonObject.optInt("code");
                    if (code == 0) {
                        JSONObject data = null;
                        try {
                            // If "data" is missing or not an object, the exception is logged and
                            // onSuccess gets null data.
                            data = resultJsonObject.getJSONObject("data");
                            Log.d("PlatformSDK", "request success --> " + request.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final JSONObject finalData = data;

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(code, finalData);
                            }
                        });
                    } else {
                        String msg;
                        try {
                            msg = resultJsonObject.getString("msg");
                            Log.d("PlatformSDK", "request success but failed -->" + msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            msg = null;
                        }
                        // Four server codes swap the server's message for local strings, with 5002
                        // and 6067 sharing the account-error text. Any other code passes on the
                        // server "msg", or null if it was missing.
                        switch (code) {
                            case 5002:
                                msg = ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_account_error");
                                break;
                            case 6018:
                                msg = ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_password_error");
                                break;
                            case 6066:
                                msg = ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_account_check_error");
                                break;
                            case 6067:
                                msg = ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_account_error");
                                break;
                        }
                        final String finalMsg = msg;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed(code, finalMsg);
                            }
                        });
                    }
                }else{
                    // The unread body is closed before the status is reported; the status code
                    // stays readable on the closed response.
                    response.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(response.code(), ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_network_error"));
                        }
                    });

                }
            }
        });
    }
}
