// Stands in for Unity's player (com.unity3d.player.UnityPlayer), which delivers a message to a
// method of a GameObject in the game's scripts. Here each message is printed and kept, in order,
// for a test or the example to read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Every message sent so far: {object, method, payload}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    /**
     * Runs at once here; Unity queues it for its main thread.
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("UnitySendMessage " + obj + "." + method + " " + msg);
        synchronized (messages) {
            messages.add(new String[]{obj, method, msg});
        }
    }
}
