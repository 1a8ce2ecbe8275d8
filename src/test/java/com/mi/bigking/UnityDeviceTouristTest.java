package com.mi.bigking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;

public class UnityDeviceTouristTest extends UnityTestBase {

    private void init(String androidId) throws Exception {
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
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
        TestSupport.waitFor("visitor", () -> SharedPreferencesUtil.getInstance().getInt("channelId", -1) == 101);
    }

    @Test
    public void withoutAnAndroidIdTheLoginScreenOpens() throws Exception {
        init(null);
        TestSupport.waitFor("login screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(UserActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
