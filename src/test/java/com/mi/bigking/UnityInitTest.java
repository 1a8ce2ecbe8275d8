/*
 * Tests initialisation through the Unity bridge and the application's wiring. The first test walks
 * one sequence: init without a game object name, init with privacy declined, a login after that,
 * init with privacy accepted, a repeated init, a bind with no login, and the app-info message. The
 * second test reads PeldaDexApplication's private listener field by reflection to check its
 * context.
 */
package com.mi.bigking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.peldadex.sdk.PeldaDexApplication;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class UnityInitTest extends UnityTestBase {

    @Test
    public void initAsksForPrivacyAndLoginNeedsIt() throws Exception {
        // With an empty game object name, InitMiSDK only shows a toast: no dialog opens and no
        // Unity message can be addressed.
        UnityCallMethod.SetGameObjectMethod("");
        UnityCallMethod.InitMiSDK("CN", 0);
        assertEquals("mGameObjectName is null", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        UnityCallMethod.SetGameObjectMethod("GameManager");

        UnityCallMethod.InitMiSDK("CN", 0);
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Declining privacy ends init with result 2, and the login that follows is refused with 5.
        privacy.findViewById(R.id.btn_apply_decline).performClick();
        assertEquals(2, await("MiInitResult").getInt("resultCode"));
        UnityCallMethod.MiLogin();
        assertEquals(5, await("MiLoginResult").getInt("resultCode"));

        UnityCallMethod.InitMiSDK("CN", 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply_accepted).performClick();
        assertEquals(1, await("MiInitResult").getInt("resultCode"));
        // A second init after a successful one only shows a toast and sends no new MiInitResult.
        UnityCallMethod.InitMiSDK("CN", 0);
        assertEquals("已经初始化过", ShadowToast.getTextOfLatestToast());
        // binding needs a login: the bridge's screen closes at once
        UnityCallMethod.MiBindTouristLogin("100001");
        // TestSupport.open builds the activity the bridge started. With no user logged in, it
        // finishes at once and starts nothing.
        Activity proxy = TestSupport.open(game);
        assertTrue(proxy.isFinishing());
        assertNull(shadowOf(proxy).getNextStartedActivity());

        UnityCallMethod.GetMiAppInfo();
        JSONObject info = await("MiAppInfoResult");
        assertEquals(game.getPackageName(), info.getString("packageName"));
        assertEquals("1.7.6.1", info.getString("sdkVersion"));
        assertEquals(2882301, info.getLong("appId"));
        // Every expected message was removed by an await, so an empty queue shows that no extra
        // Unity messages were sent.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void theApplicationHandsItsLifecycleToTheGameHooks() throws Exception {
        PeldaDexApplication app = (PeldaDexApplication) RuntimeEnvironment.getApplication();
        Field listener = PeldaDexApplication.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // The listener must be a GameProxyApplication that holds the application's base context.
        assertSame(app.getBaseContext(), ((GameProxyApplication) listener.get(app)).mContext);
    }
}
