/*
 * Keeps the current login token set as a static singleton, mirrored to an AES-encrypted file in
 * the app's files directory. parse builds an instance from server JSON, makes it current and
 * writes that JSON to disk. loadTokenFromLocal decrypts the file and passes it through parse, so
 * loading also rewrites the file. updateToken and updateServerToken patch the current instance and
 * the JSON it keeps, then persist again. reset deletes the file and drops the instance.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.text.TextUtils;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.utils.AESEncryption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.json.JSONObject;

public class MiToken {

    private long userId;
    private String refreshToken;
    private String serverToken;
    private String aesKey;
    private String signKey;

    private static MiToken mInstance;

    /**
     * The full JSON received by parse. Updates patch it and write it out whole, so keys not copied
     * into fields survive on disk.
     */
    private JSONObject mTokenObject;

    private static String TOKEN_AES_KEY = "AES_KEY_16_CHARS";
    private static String TOKEN_DISK_NAME = ".miofficialgame";

    /**
     * Returns null when the SDK application or its files directory cannot be obtained; the
     * exception is only logged.
     */
    private static File getDiskFile() {
        File file = null;
        try {
            file = new File(MiGameSdk.getInstance().getApplication().getFilesDir(), TOKEN_DISK_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * With no held instance and no file, this returns null. If the file exists but cannot be
     * decrypted or parsed, mInstance stays null and null is still returned.
     */
    public static MiToken getInstance() {
        if (mInstance == null) {
            synchronized (MiToken.class) {
                if (mInstance == null) {
                    File file = getDiskFile();
                    if (file !=null && file.exists()) {
                        loadTokenFromLocal();
                    } else {
                        mInstance = null;
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * The whole file is read into one array sized by its length. Any failure in decrypting,
     * decoding or JSON parsing is logged and leaves mInstance unchanged.
     */
    public static void loadTokenFromLocal() {
        File file = getDiskFile();
        if (file == null || !file.exists()) {
            return;
        }
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(file, "r");
            byte[] data = new byte[(int) f.length()];
            f.read(data);
            byte[] decry = AESEncryption.Decrypt(data, TOKEN_AES_KEY.getBytes());
            String dataStr = new String(decry, "UTF-8");
            JSONObject o = new JSONObject(dataStr);
            parse(o);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                f.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null token returns null without touching the current instance. Otherwise any existing
     * instance is replaced. Missing keys become "" for strings and 0 for userId.
     */
    public static MiToken parse(JSONObject token) {
        if (token == null) {
            return null;
        }

        MiToken miToken = new MiToken();
        miToken.userId = token.optLong("userId");
        miToken.refreshToken = token.optString("refreshToken");
        miToken.serverToken = token.optString("token");

        miToken.aesKey = token.optString("aesKey");
        miToken.signKey = token.optString("signKey");

        miToken.mTokenObject = token;
        mInstance = miToken;
        saveToken2Local(token.toString());
        return miToken;
    }

    /**
     * After this, getInstance returns null until parse stores a new token.
     */
    public static void reset() {
        File file = getDiskFile();
        if (file != null && file.exists()) {
            file.delete();
        }
        mInstance = null;
    }

    /**
     * Overwrites the file with the encrypted bytes of the text in the platform default charset.
     * Failures are only logged, and the file may then keep its old or partial content.
     */
    private static void saveToken2Local(String token) {
        File file = getDiskFile();
        if (file == null) {
            return;
        }

        FileOutputStream fos = null;
        try {
            byte[] encry = AESEncryption.Encrypt(token.getBytes(), TOKEN_AES_KEY.getBytes());
            fos = new FileOutputStream(file);
            fos.write(encry);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Needs an existing instance and leaves userId unchanged. optString yields "" for absent keys,
     * so {"token":"x"} sets refreshToken, aesKey and signKey to "". On an exception it returns
     * null, though fields may already have changed.
     */
    public static MiToken updateToken(JSONObject token) {
        if (mInstance == null) {
            return null;
        }
        try {
            mInstance.refreshToken = token.optString("refreshToken");
            mInstance.serverToken = token.optString("token");

            mInstance.aesKey = token.optString("aesKey");
            mInstance.signKey = token.optString("signKey");

            mInstance.mTokenObject.put("refreshToken", mInstance.refreshToken);
            mInstance.mTokenObject.put("token", mInstance.serverToken);

            mInstance.mTokenObject.put("aesKey", mInstance.aesKey);
            mInstance.mTokenObject.put("signKey", mInstance.signKey);

            saveToken2Local(mInstance.mTokenObject.toString());
            return mInstance;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAesKey() {
        return aesKey;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getServerToken() {
        return serverToken;
    }

    public String getSignKey() {
        return signKey;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * A null or empty token is ignored. Otherwise the field, the kept JSON and the file are all
     * updated.
     */
    public void updateServerToken(String newToken) {
        if (TextUtils.isEmpty(newToken)) {
            return;
        }

        serverToken = newToken;
        try {
            mTokenObject.put("token", newToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveToken2Local(mTokenObject.toString());
    }
}
