package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's sound player, the phone's speaker: it keeps the clip and
 * whether it was told to play, and makes no sound.
 */
public class Sound {
    public static final int FORMAT_WAV = 5;

    final byte[] data;
    /** Set by play, cleared by stop. */
    public boolean playing;

    /**
     * The type is ignored here, unlike in Nokia's Sound.
     */
    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
