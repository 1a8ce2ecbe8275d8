/*
 * Builds the SDK's plugin registries from a JSON description, all inside the constructor. It reads
 * the comma-separated type lists from the SDK configuration and creates each class by name through
 * reflection. Only plugins whose numeric code appears in the matching list are kept. The login and
 * purchase router classes are also instantiated and appended to the SDK's listener lists.
 */
package com.xiaomi.mgp.sdk.utils;

import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.pay.IPurchaseListener;
import com.xiaomi.mgp.sdk.plugins.share.IShare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginParams {
    /**
     * Keyed by the plugin's "code" from the JSON; a later entry with the same code replaces the
     * earlier one.
     */
    private Map<Integer, IPay> payPlugins;
    private Map<Integer, IUser> userPlugins;
    private Map<Integer, IShare> sharePlugins;
    /**
     * Codes are kept in JSON order, including duplicates, and are not filtered against the
     * configuration.
     */
    private ArrayList<Integer> centerPlugins;

    public PluginParams(JSONObject jo) {
        payPlugins = new HashMap<>();
        userPlugins = new HashMap<>();
        sharePlugins = new HashMap<>();
        centerPlugins = new ArrayList<>();

        try {

            String loginTypesStr = MiGameSdk.getInstance().getSdkConfigurations()
                    .getString("LOGIN_TYPES");
            // split drops trailing empty strings, so ",," gives length 0 and is rejected, while an
            // empty string yields one empty element and passes. Returning here leaves every
            // registry empty and registers no listener.
            if (loginTypesStr == null || loginTypesStr.split(",").length == 0) {
                Toast.makeText(MiGameSdk.getInstance().getContext(),
                        "请检查配置：LOGIN_TYPES",
                        Toast.LENGTH_LONG).show();
                return;
            }
            String payTypesStr = MiGameSdk.getInstance().getSdkConfigurations()
                    .getString("PAY_TYPES");
            if (payTypesStr == null || payTypesStr.split(",").length == 0) {
                Toast.makeText(MiGameSdk.getInstance().getContext(),
                        "请检查配置：PAY_TYPES",
                        Toast.LENGTH_LONG).show();
                return;
            }
            // Entries are compared as exact strings, so with "1, 2" the second entry is " 2" and
            // code 2 never matches.
            ArrayList<String> loginTypes = new ArrayList<>(Arrays.asList(loginTypesStr.split(",")));
            ArrayList<String> payTypes = new ArrayList<>(Arrays.asList(payTypesStr.split(",")));

            // newInstance needs an accessible no-argument constructor. If it fails here, no plugin
            // is loaded.
            Class routerIUser = Class.forName(jo.getString("iuserRouter"));
            IUserListener loginListener = (IUserListener) routerIUser.newInstance();
            MiGameSdk.getInstance().getLoginListeners().add(loginListener);

            Class routerIPay = Class.forName(jo.getString("ipayRouter"));
            IPurchaseListener iPurchaseListener = (IPurchaseListener) routerIPay.newInstance();
            MiGameSdk.getInstance().getPurchaseListeners().add(iPurchaseListener);

            JSONArray ipayJarr = jo.getJSONArray("payPlugin");
            JSONArray iuserJarr = jo.getJSONArray("loginPlugin");
            JSONArray centerPlugArr = jo.getJSONArray("centerPlugins");

            for (int i = 0; i < ipayJarr.length(); i++) {
                JSONObject payJo = ipayJarr.getJSONObject(i);
                int code = payJo.getInt("code");
                // code + "" turns 3 into "3" so it can be matched against the configured strings.
                if (payTypes.contains(code + "")) {
                    Class payC = Class.forName(payJo.getString("name"));
                    payPlugins.put(code, (IPay) payC.newInstance());
                }
            }

            for (int i = 0; i < iuserJarr.length(); i++) {
                JSONObject userJo = iuserJarr.getJSONObject(i);
                int code = userJo.getInt("code");
                if (loginTypes.contains(code + "")) {
                    Class loginC = Class.forName(userJo.getString("name"));
                    userPlugins.put(code, (IUser) loginC.newInstance());
                }
            }

            for (int i = 0; i < centerPlugArr.length(); i++) {
                int code = centerPlugArr.getInt(i);
                centerPlugins.add(code);
            }

            // 此处根据需求来检查，如果不使用share功能，可以去掉
            String shareTypesStr = MiGameSdk.getInstance().getSdkConfigurations()
                    .getString("SHARE_TYPES");
            // Share types are checked last, so when they are missing the login, pay and center
            // entries are already filled.
            if (shareTypesStr == null || shareTypesStr.split(",").length == 0) {
                Log.e("MiGameSDK", "Attention:please config shareTypes if you need");
                return;
            }
            ArrayList<String> shareTypes = new ArrayList<>(Arrays.asList(shareTypesStr.split(",")));
            JSONArray shareJarr = jo.getJSONArray("sharePlugin");
            for (int i = 0; i < shareJarr.length(); i++) {
                JSONObject shareJo = shareJarr.getJSONObject(i);
                int code = shareJo.getInt("code");
                if (shareTypes.contains(code + "")) {
                    Class shareC = Class.forName(shareJo.getString("name"));
                    sharePlugins.put(code, (IShare) shareC.newInstance());
                }
            }
        } catch (JSONException e) {
            // Each caught failure is only printed, and the object still gets built with whatever
            // was stored before the throw. For example, a bad class name in the pay array keeps
            // the earlier pay plugins, loads no login plugins, and leaves the listeners already
            // registered.
            e.printStackTrace();
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (InstantiationException ie) {
            ie.printStackTrace();
        }


    }

    /**
     * Each getter returns the stored collection itself, not a copy.
     */
    public ArrayList<Integer> getCenterPlugins() {
        return centerPlugins;
    }

    public Map<Integer, IPay> getPayPlugins() {
        return payPlugins;
    }

    public Map<Integer, IUser> getUserPlugins() {
        return userPlugins;
    }

    public Map<Integer, IShare> getSharePlugins() {
        return sharePlugins;
    }
}
