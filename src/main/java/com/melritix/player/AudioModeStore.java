package com.melritix.player;

import android.content.Context;
import android.media.AudioManager;

/** The audio mode of the device (AudioManager.MODE_*), as the read-aloud service saves and restores it. */
public class AudioModeStore {

    public static int getMode(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager == null ? AudioManager.MODE_NORMAL : manager.getMode();
    }

    public static void setMode(Context context, int mode) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            manager.setMode(mode);
        }
    }
}
