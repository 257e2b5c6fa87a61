/*
 * Stand-in for Unity's UnityPlayer: UnitySendMessage prints each message the game sends to its
 * Unity side and keeps it, so the start command and the tests can read what reached Unity.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public final class UnityPlayer {
    private static final List<String[]> MESSAGES = new ArrayList<>();

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (MESSAGES) {
            MESSAGES.add(new String[]{gameObject, method, message});
        }
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }

    /** Returns the messages sent so far (each {gameObject, method, message}) and forgets them. */
    public static List<String[]> takeMessages() {
        synchronized (MESSAGES) {
            List<String[]> taken = new ArrayList<>(MESSAGES);
            MESSAGES.clear();
            return taken;
        }
    }
}
