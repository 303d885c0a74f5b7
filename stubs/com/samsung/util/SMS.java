/*
 * Stand-in for the Samsung handset API (com.samsung.util), which no registry serves.
 * A paid SMS is a billing service: this handset does not send SMS unless a test sets
 * {@link #supported} itself, and send only keeps the last message.
 */
package com.samsung.util;

public class SMS {

    public static boolean supported = false;
    public static SM lastSent;

    public static boolean isSupported() {
        return supported;
    }

    /**
     * Only stored; Samsung's send transmits it.
     */
    public static void send(SM message) {
        lastSent = message;
    }
}
