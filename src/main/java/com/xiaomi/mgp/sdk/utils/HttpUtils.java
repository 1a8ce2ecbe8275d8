/*
 * Reports whether the device has a usable network connection, using the platform
 * ConnectivityManager. isNetworkAvailable keeps the manager in a static field after first use and
 * branches on the API level. isNetworkAvailable_Old looks the manager up on each call and checks
 * the Wi-Fi and mobile network types directly.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 检查网络可用
 */
public class HttpUtils {

    /**
     * Set lazily by getConnectivityManager and then kept for the life of the process;
     * isNetworkAvailable reads it only after calling that method.
     */
    private static ConnectivityManager cmgr;

    public static void checkNetworState_New(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            Network[] networks = manager.getAllNetworks();
            StringBuilder networkInfoStr = new StringBuilder();
            for (Network network : networks) {
                NetworkInfo networkInfo = manager.getNetworkInfo(network);
                if (networkInfo != null) {
                    networkInfoStr.append(networkInfo.getTypeName()).append(" connect is ").append(networkInfo.isConnected());
                }
            }
        }
    }

    /**
     * Only the first Context passed in is used; later calls keep the manager that is already
     * stored.
     */
    private static void getConnectivityManager(Context context) {
        if (cmgr == null) {
            cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    /** Check the internet connection. */
    public static boolean isNetworkAvailable(Context context) {
        getConnectivityManager(context);
        boolean status = false;
        // getActiveNetwork and getNetworkCapabilities need API 23, so older devices fall back to
        // the NetworkInfo check in the else branch.
        if (Build.VERSION.SDK_INT >= 23) {
            Network network = cmgr.getActiveNetwork();
            NetworkCapabilities networkCapabilities = cmgr.getNetworkCapabilities(network);
            // When no capabilities come back, this block is skipped and the method returns the
            // initial false.
            if (networkCapabilities != null) {
                // A network counts as usable when it has at least one of the internet, trusted or
                // not-restricted capabilities and also uses Wi-Fi, cellular or VPN transport. For
                // example, a Wi-Fi network that reports only TRUSTED passes, while an
                // Ethernet-only network fails because it has none of the three transports.
                if ((networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                        || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED))
                        && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))) {
                    status = true;
                } else {
                    status = false;
                }
                return status;
            }
        } else {
            if (cmgr.getActiveNetworkInfo() != null && cmgr.getActiveNetworkInfo().isConnected()) {
                status = true;
            }
        }
        return status;
    }

    public static boolean isNetworkAvailable_Old(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean status = false;
        // A null service lookup leaves status false.
        if (manager != null) {
            // Wi-Fi is checked first, and mobile is consulted only when Wi-Fi is absent or not
            // connected, so a connection on either one gives true.
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnected()) {
                status = networkInfo.getState() == NetworkInfo.State.CONNECTED;
            } else {
                networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null && networkInfo.isConnected()) {
                    status = networkInfo.getState() == NetworkInfo.State.CONNECTED;
                } else {
                    status = false;
                }
            }
        }
        return status;
    }
}
