/*
 * Stand-in for the Samsung handset API (com.samsung.util), which no registry serves.
 * It plays nothing: it only keeps what it was asked to do.
 */
package com.samsung.util;

public class AudioClip {

    public final String path;
    public boolean playing;
    public int loops;

    public AudioClip(int type, String path) {
        this.path = path;
    }

    public static boolean isSupported() {
        return true;
    }

    public void play(int loop, int volume) {
        this.loops = loop;
        this.playing = true;
    }

    public void stop() {
        this.playing = false;
    }
}
