/*
 * Runs one phone-account session through the Unity bridge: init, a login screen closed, a login
 * screen used to log in by phone, and a tourist login that reuses the stored account. It then goes
 * through the user centre, logout, exit, and two calls that must send nothing. screen waits until
 * the game has started an activity and opens it, so each step acts on the real login views.
 */
package com.mi.bigking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.mgp.sdk.GameListener;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UnityLoginTest extends UnityTestBase {

    /**
     * Polls with peek so the intent stays pending, then TestSupport.open consumes it and builds
     * the screen.
     */
    private Activity screen() {
        TestSupport.waitFor("screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        return TestSupport.open(game);
    }

    @Test
    public void phoneLoginThenCentreLogoutAndExit() throws Exception {
        UnityCallMethod.InitMiSDK("CN", 1);
        assertEquals(1, await("MiInitResult").getInt("resultCode"));
        assertNull(ShadowDialog.getLatestDialog());

        UnityCallMethod.MiLogin();
        // Closing the chooser reports a cancel, which reaches Unity as result 43.
        screen().findViewById(R.id.btn_login_close).performClick();
        assertEquals(43, await("MiLoginResult").getInt("resultCode"));

        UnityCallMethod.MiLogin();
        ((RecyclerView) screen().findViewById(R.id.rv_login_container)).getChildAt(0).performClick();
        // The click above on the first channel item starts the phone flow. phoneLogin completes it
        // against the server, and passLoading runs past the loading step before the result is
        // awaited.
        GameListener.phoneLogin(game, server, "13800000009");
        GameListener.passLoading(game);
        JSONObject login = await("MiLoginResult");
        assertEquals(4, login.getInt("resultCode"));
        assertEquals(0, login.getInt("isTouristAccount"));
        assertFalse(login.getString("uid").isEmpty());
        assertFalse(login.getString("token").isEmpty());
        // a stored account logs in again instead of a tourist
        UnityCallMethod.MiTouristLogin();
        GameListener.passLoading(game);
        JSONObject again = await("MiLoginResult");
        assertEquals(0, again.getInt("isTouristAccount"));
        assertEquals(login.getString("uid"), again.getString("uid"));

        UnityCallMethod.MiUserCenter();
        TestSupport.waitFor("user centre", () -> shadowOf(game).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the user-centre intent, so no screen is left pending for
        // later steps.
        assertEquals(UserCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        UnityCallMethod.MiLogout();
        assertEquals(51011, await("MiLogoutResult").getInt("resultCode"));
        UnityCallMethod.MiExit();
        assertEquals(0, await("MiExitResult").getInt("resultCode"));
        // MiGameBehavior and MiSdkLog are expected to send no Unity message, which the empty-queue
        // check below confirms.
        UnityCallMethod.MiGameBehavior("tip", "levelUp", "scope", "source", "5");
        UnityCallMethod.MiSdkLog("log");
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
