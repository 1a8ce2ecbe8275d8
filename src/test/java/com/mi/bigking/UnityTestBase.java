package com.mi.bigking;

import android.app.Activity;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

/** The game's side of the bridge tests: the stand-in server, a game Activity, Unity's messages. */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTestBase {

    protected GameServer server;
    protected Activity game;

    @Before
    public void startGame() {
        server = GameServer.start();
        MiGameSdk.getInstance().setServerBaseUrl(server.baseUrl());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityCallMethod.InitUnityCallMethod(game);
        UnityCallMethod.SetGameObjectMethod("GameManager");
        UnityPlayer.messages.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits for the next Unity message to method and gives its payload. */
    protected static JSONObject await(final String method) throws Exception {
        TestSupport.waitFor(method, () -> take(method) != null);
        String[] message = take(method);
        UnityPlayer.messages.remove(message);
        return new JSONObject(message[2]);
    }

    private static String[] take(String method) {
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[0].equals("GameManager") && m[1].equals(method)) {
                    return m;
                }
            }
        }
        return null;
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }
}
