/*
 * Runs a scripted sequence of bridge calls as one Robolectric test, for watching its output rather
 * than asserting. run starts the game server, points the SDK at it, creates a game activity and
 * registers it with the bridge. For each entry of the example property it finds public static
 * methods of UnityCallMethod by name and argument count and invokes them. After every call, watch
 * pumps the main looper for three seconds, opening any activity that was started and printing new
 * dialogs.
 */
package com.mi.bigking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.mgp.sdk.MiGameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import standin.GameServer;

/**
 * The example start: does Unity's part, and no more. A stand-in game Activity calls
 * InitUnityCallMethod, SetGameObjectMethod and the bridge's entry points listed in -Dexample
 * (comma-separated, arguments after ':'), against the stand-in server; it prints each
 * UnitySendMessage (the UnityPlayer stand-in does) and each screen that opens.
 *   mvn -B test -Dtest=UnityExample -Dexample=InitMiSDK:CN:1,GetMiAppInfo,MiTouristLogin
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /**
     * Every activity opened so far, with the game first. watch polls each of them for started
     * intents and appends the new screens, so screens started from screens are followed too.
     */
    private final List<Activity> screens = new ArrayList<Activity>();
    /**
     * The last dialog printed, so one dialog is reported only once.
     */
    private Dialog dialog;

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();
        MiGameSdk.getInstance().setServerBaseUrl(server.baseUrl());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        screens.add(game);
        UnityCallMethod.InitUnityCallMethod(game);
        UnityCallMethod.SetGameObjectMethod("GameManager");
        // This is the default script when -Dexample is absent. Each entry is name:arg:arg; for
        // example, InitMiSDK:CN:1 splits into [InitMiSDK, CN, 1] and matches a two-parameter
        // method.
        for (String call : System.getProperty("example", "InitMiSDK:CN:1,GetMiAppInfo,MiTouristLogin").split(",")) {
            String[] parts = call.trim().split(":");
            System.out.println("> UnityCallMethod." + call.trim());
            for (Method m : UnityCallMethod.class.getMethods()) {
                // Overloads are told apart only by parameter count. Every method with a matching
                // name and count is invoked, and an entry that matches none does nothing.
                if (m.getName().equals(parts[0]) && m.getParameterTypes().length == parts.length - 1) {
                    Object[] args = new Object[parts.length - 1];
                    for (int i = 0; i < args.length; i++) {
                        // int parameters are parsed from the text and all other parameters get the
                        // string itself. Non-numeric text for an int throws and ends the run.
                        args[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(parts[i + 1]) : parts[i + 1];
                    }
                    m.invoke(null, args);
                }
            }
            // Keeps the main looper running between calls, so posted callbacks and started screens
            // take effect before the next call.
            watch(3000);
        }
        server.stop();
    }

    /** Runs the main thread for a while, printing the screens and dialogs that open. */
    private void watch(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs everything due on the main looper before looking for new screens.
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> started = new ArrayList<Intent>();
            // Intents started through the application are polled as well as those started from
            // each open screen. getNextStartedActivity consumes each intent, so a start is
            // reported once.
            started.add(shadowOf(screens.get(0).getApplication()).getNextStartedActivity());
            for (Activity from : new ArrayList<Activity>(screens)) {
                started.add(shadowOf(from).getNextStartedActivity());
            }
            for (Intent intent : started) {
                if (intent != null && intent.getComponent() != null) {
                    System.out.println("screen opened: " + intent.getComponent().getClassName());
                    try {
                        // The named class is built and set up with the starting intent, so the
                        // screen sees the same extras. A failure is printed and the loop goes on.
                        screens.add((Activity) Robolectric.buildActivity(
                                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get());
                    } catch (Exception e) {
                        System.out.println("screen not shown: " + e);
                    }
                }
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            // Only a showing dialog that is not the one last printed gets reported.
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                System.out.println("dialog opened: " + latest.getClass().getName());
            }
            // Sleeping lets background work, such as server responses, progress in real time
            // between looper passes.
            Thread.sleep(50);
        }
    }
}
