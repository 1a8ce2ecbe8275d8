/*
 * Shared fixture for the bridge tests. Before each test it starts a fresh server, points the SDK
 * at it, creates a game activity, registers that activity and the game object name GameManager
 * with the bridge, and empties UnityPlayer.messages. After each test the server stops. await finds
 * and removes the first message for a method, and bindFrom drives the bind screen and feeds its
 * result back to the activity that started it.
 */
package com.mi.bigking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.mgp.sdk.GameListener;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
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
        // Clearing comes last, so messages sent during setup or left by an earlier test in the
        // same JVM are never taken as this test's.
        UnityPlayer.messages.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The account-bind screen that proxy started: bound by phone or closed; its result handed back. */
    protected JSONObject bindFrom(Activity proxy, boolean phone) throws Exception {
        // Builds the bind screen from the intent the proxy started.
        Activity screen = TestSupport.open(proxy);
        if (phone) {
            RecyclerView list = screen.findViewById(R.id.migame_recycler_view);
            TestSupport.waitFor("bind choices", () -> list.getChildCount() > 0);
            list.getChildAt(0).performClick();
            GameListener.phoneLogin(screen, server, "13800000011");
            // A phone bind is done only once the bind screen is finishing, so its result is set
            // before it is handed back.
            TestSupport.waitFor("bound", screen::isFinishing);
        } else {
            screen.findViewById(R.id.btn_bind_close).performClick();
        }
        // The bind screen's result code and intent are passed to the proxy by hand. The proxy must
        // finish after this, and only then is MiBindResult awaited.
        shadowOf(proxy).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(proxy.isFinishing());
        return await("MiBindResult");
    }

    /** Waits for the next Unity message to method and gives its payload. */
    protected static JSONObject await(final String method) throws Exception {
        // Polls until a matching message exists, then takes it again and removes that exact array.
        // Each message satisfies one await, and with duplicates the first in the list goes first.
        TestSupport.waitFor(method, () -> take(method) != null);
        String[] message = take(method);
        UnityPlayer.messages.remove(message);
        // The third element is the JSON payload; the first two are the game object name and the
        // method name.
        return new JSONObject(message[2]);
    }

    private static String[] take(String method) {
        // Locks the list while iterating, since messages may be added from another thread while
        // the test waits.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                // Only messages to GameManager count, the name set in startGame.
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
