/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. It stands for the phone's tone
 * player, a device: it keeps the clip it is given and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    private final byte[] data;
    private final int type;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void play(int loop) {
    }
}
