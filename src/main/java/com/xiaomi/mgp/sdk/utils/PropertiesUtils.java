/*
 * Loads two kinds of asset file: a properties file becomes a map of trimmed strings, and a JSON
 * file becomes a JSONObject. On a read failure both methods log and return an empty result instead
 * of throwing. Both close the stream in finally through close, which ignores its own IOException.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the SDK's settings from the app's assets.
 */
public class PropertiesUtils {

    /**
     * The key/value pairs of a properties file in assets; an empty map when it cannot be read.
     */
    public static Map<String, String> obtainAssetsConfigs(Context context, String fileName) {
        Map<String, String> configs = new HashMap<>();
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            Properties properties = new Properties();
            // Reading through a UTF-8 reader lets values hold non-Latin text, which
            // load(InputStream) would read as ISO-8859-1.
            properties.load(new InputStreamReader(in, "UTF-8"));
            for (String key : properties.stringPropertyNames()) {
                // Values are trimmed so trailing spaces in the file do not reach callers; load
                // finishes before this loop, so a read error leaves the map empty.
                configs.put(key, properties.getProperty(key).trim());
            }
        } catch (IOException e) {
            Log.e("MiGameSDK", "read assets " + fileName + " failed: " + e);
        } finally {
            close(in);
        }
        return configs;
    }

    /**
     * The JSON object of a file in assets; an empty object when it cannot be read or parsed.
     */
    public static JSONObject obtainAssetsPlugin(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Gathers the whole file before decoding, so a multi-byte UTF-8 character split across
            // two 4096-byte reads still decodes correctly.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e("MiGameSDK", "read assets " + fileName + " failed: " + e);
            return new JSONObject();
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
