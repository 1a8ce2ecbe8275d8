/*
 * Loads the list of login channels, preferring a JSON answer cached in app-private storage over a
 * network request. getChannels clears the shared channel list and tries the cache first. On a hit,
 * parse fills the list from its "loginConfig" array and the callback reports success. On a miss,
 * it posts the app id and SDK version to the configs URL, builds the channels from the reply and
 * hands them to the callback. Only after that does it cache the reply, so later calls skip the
 * network until delete() removes the file.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mgp.sdk.BuildConfig;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiChannelsConfig {

    private static final String DIR_CONFIG_FILE = ".file_channels_config";

    private static MiChannelsConfig mInstance;

    /**
     * The instance is created on the first call, under the class lock. The constructor is public,
     * so other instances with their own lists can still exist.
     */
    public static MiChannelsConfig getInstance() {
        synchronized (MiChannelsConfig.class) {
            if (mInstance == null) {
                mInstance = new MiChannelsConfig();
            }
        }
        return mInstance;
    }

    /**
     * This same list object is returned to callers and passed to the callback. A later getChannels
     * clear or parse append therefore changes lists handed out earlier.
     */
    private List<MiChannel> mChannels;

    public MiChannelsConfig() {
        mChannels = new ArrayList<MiChannel>();
    }

    /**
     * Appends one channel per "loginConfig" entry without clearing mChannels first. A missing or
     * empty array leaves the list unchanged. CnConfigs parses the same answer with a new instance.
     */
    public List<MiChannel> parse(JSONObject resp) {
        JSONArray arr = resp.optJSONArray("loginConfig");
        if (arr == null || arr.length() == 0) {
            return mChannels;
        } else {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject entry = arr.optJSONObject(i);
                mChannels.add(new MiChannel("LOGIN_TYPES", entry));
            }
        }
        return mChannels;
    }

    /**
     * Returns null when the cache file is missing, unreadable or not valid JSON; every exception
     * is logged and swallowed. The loop copies 1024-byte chunks until read returns -1.
     */
    private JSONObject readFromFile() {
        JSONObject resp = null;
        ByteArrayOutputStream jsonString = new ByteArrayOutputStream();
        FileInputStream input = null;
        try {
            input = MiGameSdk.getInstance().getContext().openFileInput(DIR_CONFIG_FILE);
            byte[] buf = new byte[1024];
            int length = 0;
            while ((length = input.read(buf)) > 0) {
                jsonString.write(buf, 0, length);
            }
            Log.d("MiGameSDK", "read cache data -->" + jsonString.toString());
            resp = new JSONObject(jsonString.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resp;
    }

    /**
     * Overwrites the cache with the whole result object, not only its "loginConfig" array. The
     * text is encoded with the platform default charset. Write failures are only logged.
     */
    private void writeToFile( JSONObject resp) {
        if (resp==null) {
            return;
        }
        FileOutputStream output = null;
        try {
            output = MiGameSdk.getInstance().getContext().openFileOutput(DIR_CONFIG_FILE, Context.MODE_PRIVATE);
            output.write(resp.toString().getBytes());
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void delete() {
        MiGameSdk.getInstance().getContext().deleteFile(DIR_CONFIG_FILE);
    }

    public void getChannels(final OnGetChannelsCallback callback) {
        // Clearing first makes both the cache path and the network path start from an empty list.
        mChannels.clear();
        // The file is read and parsed once for this check and again for parse. A cached answer
        // whose "loginConfig" is missing or empty still reports success, with an empty list.
        if (readFromFile() != null) {
            parse(readFromFile());
            callback.onGetChannelsCompleted(true, mChannels);
            return;
        }

        long appId = MiGameSdk.getInstance().getAppId();
        JSONObject request = new JSONObject();
        try {
            request.put("appid", appId);
            request.put("sdkVersion", BuildConfig.VERSION_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender.sendSynPost(UrlPath.getInstance().fetchConfigs(), request, new HttpListener() {

            @Override
            public void onFailed(int statusCode, String failMsg) {
                callback.onGetChannelsCompleted(false, null);
            }

            @Override
            public void onSuccess(int resultCode, JSONObject resultData, String entireJson) {
                // isNull is true both when the key is absent and when it holds JSON null.
                if (resultData == null || resultData.isNull("loginConfig")) {
                    callback.onGetChannelsCompleted(false, null);
                    return;
                }
                JSONArray array = resultData.optJSONArray("loginConfig");
                // A non-array value or an empty array counts as failure. Nothing is cached in that
                // case, so the next call asks the server again.
                if (array == null || array.length() == 0) {
                    callback.onGetChannelsCompleted(false, null);
                    return;
                }
                for (int i = 0; i < array.length(); i++) {
                    // For example, a reply with two entries adds two MiChannel objects, both typed
                    // "LOGIN_TYPES".
                    mChannels.add(new MiChannel("LOGIN_TYPES", array.optJSONObject(i)));
                }
                callback.onGetChannelsCompleted(true, mChannels);
                // The reply is cached only after the callback has run, and only when at least one
                // channel was built.
                writeToFile(resultData);
            }
        });
    }

    public interface OnGetChannelsCallback {

        void onGetChannelsCompleted(boolean isSuc, List<MiChannel> channels);

    }

}
