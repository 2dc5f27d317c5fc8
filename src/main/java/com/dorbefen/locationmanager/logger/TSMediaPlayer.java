package com.dorbefen.locationmanager.logger;

import android.content.Context;

public class TSMediaPlayer {

    private static final TSMediaPlayer instance = new TSMediaPlayer();

    public static TSMediaPlayer getInstance() {
        return instance;
    }

    // Each sound is named by a hidden string, and the library ships no sound to play.
    public void debug(Context context, String sound) {
    }
}
