/*
 * Provides a per-install visitor ID. It is a random UUID made once, stored in the default
 * SharedPreferences under a fixed key and cached in a static field. init must run before
 * getInstance, which throws otherwise. reInit wipes the stored value so the next getID produces a
 * new UUID. All state is static, so instances obtained earlier see the same ID.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.UUID;

public class MiGameVisitorID {

    private static final String DEFAULT_DEVICE_ID = "peldadex_union_id";
    private static final String TAG = "VisitorID";
    private static SharedPreferences preferences;
    private static String sUnionId;
    private static volatile MiGameVisitorID sInstance;

    private MiGameVisitorID() {

    }

    /**
     * Returns the first line of the file. It returns null when the file is missing, unreadable or
     * empty.
     */
    private String checkFile(String filePath) {
        BufferedReader reader = null;
        String result = null;
        try {
            File file = new File(filePath);
            reader = new BufferedReader(new FileReader(file));
            result = reader.readLine();
        } catch (Exception e) {
            // unreadable or missing file: result stays null
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static MiGameVisitorID getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Please call VisitorID.init() first");
        }
        return sInstance;
    }

    /**
     * Only the first call uses the context. Later calls with another context leave both the
     * instance and the preferences unchanged.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            synchronized (MiGameVisitorID.class) {
                if (sInstance == null) {
                    sInstance = new MiGameVisitorID();
                }
            }
        }

        if (preferences == null) {
            synchronized (MiGameVisitorID.class) {
                if (preferences == null) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * Unlike init, this always replaces the instance and the preferences. It writes an empty
     * string as the stored ID, and commit writes it synchronously.
     */
    public static void reInit(Context context) {
        synchronized (MiGameVisitorID.class) {
            sInstance = new MiGameVisitorID();
        }

        synchronized (MiGameVisitorID.class) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        sUnionId = null;
        SharedPreferences.Editor editer = preferences.edit();
        editer.putString(DEFAULT_DEVICE_ID, "");
        editer.commit();
    }

    /**
     * Lookup order is the static cache, then the stored value, then a new UUID that is saved with
     * commit. An empty string counts as absent, so the empty value written by reInit makes a fresh
     * ID here.
     */
    public String getID() {
        if (!TextUtils.isEmpty(sUnionId)) {
            return sUnionId;
        }

        if (preferences == null) {
            Log.d(TAG, "Please call VisitorID.init() first");
            return "";
        }
        sUnionId = preferences.getString(DEFAULT_DEVICE_ID, "");
        if (TextUtils.isEmpty(sUnionId)) {
            sUnionId = UUID.randomUUID().toString();
            SharedPreferences.Editor editer = preferences.edit();
            editer.putString(DEFAULT_DEVICE_ID, sUnionId);
            editer.commit();
            Log.d(TAG, "save mUnionId SharePref:" + sUnionId);
        }

        Log.d(TAG, "result mUnionId:" + sUnionId);
        return sUnionId;
    }

    /**
     * Never creates an ID. It loads the stored value into the static cache as a side effect, and
     * it returns false after reInit because the stored string is empty.
     */
    public boolean hasID() {
        if (!TextUtils.isEmpty(sUnionId)) {
            return true;
        }
        sUnionId = preferences.getString(DEFAULT_DEVICE_ID, null);
        if (!TextUtils.isEmpty(sUnionId)) {
            return true;
        }

        return false;
    }
}
