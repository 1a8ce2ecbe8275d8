/*
 * Checks device-based tourist login through the Unity bridge. init writes the Android ID into
 * secure settings, resets the bridge's init flag, initialises and waits for the init message, then
 * starts a device tourist login. With an ID the login comes back as a tourist and the stored
 * channelId becomes 101. With no ID a login activity starts instead.
 */
package com.mi.bigking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

public class UnityDeviceTouristTest extends UnityTestBase {

    private void init(String androidId) throws Exception {
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // Clearing isInit makes InitMiSDK initialise afresh instead of taking its
        // already-initialised path.
        UnityCallMethod.isInit = false;
        UnityCallMethod.InitMiSDK("CN", 1);
        await("MiInitResult");
        UnityCallMethod.MiTouristLoginForDevice();
    }

    @Test
    public void deviceTouristIsTheDevicesVisitor() throws Exception {
        init("a1b2c3d4e5f60718");
        JSONObject login = await("MiLoginResult");
        assertEquals(4, login.getInt("resultCode"));
        assertEquals(1, login.getInt("isTouristAccount"));
        // The channelId is polled for because it may be stored after the login message has already
        // arrived.
        TestSupport.waitFor("visitor", () -> SharedPreferencesUtil.getInstance().getInt("channelId", -1) == 101);

        // without a network both tourist entries stop before the server's check
        ConnectivityManager manager = game.getSystemService(ConnectivityManager.class);
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        // Removing the capabilities makes the device look offline. The two calls below must send
        // nothing to the server, so touristCheck is counted only twice: once from init and once
        // from the call after the network is restored.
        shadowOf(manager).setNetworkCapabilities(network, null);
        UnityCallMethod.MiTouristLogin();
        UnityCallMethod.MiTouristLoginForDevice();
        // Puts back the capabilities saved above, so the next call reaches the server again.
        shadowOf(manager).setNetworkCapabilities(network, capabilities);
        UnityCallMethod.MiTouristLoginForDevice();
        assertEquals(4, await("MiLoginResult").getInt("resultCode"));
        assertEquals(2, Collections.frequency(server.calls(), "peldadex/touristCheck"));
    }

    @Test
    public void withoutAnAndroidIdTheLoginScreenOpens() throws Exception {
        // A null ID takes the branch that opens a login activity instead of logging in.
        init(null);
        TestSupport.waitFor("login screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(UserActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
