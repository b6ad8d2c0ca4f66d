/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine can't be had here).
 * It holds the host activity and, instead of reaching a C# object, prints each message
 * as object.method(message) and keeps it for a test to read.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message sent so far, as object.method(message). */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    /**
     * Unity queues each message for its main thread; this stub records it at once on the caller's
     * thread.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + "(" + message + ")";
        System.out.println(line);
        messages.add(line);
    }
}
