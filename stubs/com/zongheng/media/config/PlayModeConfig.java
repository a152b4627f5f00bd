// Stand-in for the audio player SDK com.zongheng.media (not served): the play mode setting.
package com.zongheng.media.config;

/**
 * The play mode: selectedMode is the user's choice (-1 none: automatic, 0 stream, 1 downloaded
 * file), currentMode the mode the current episode plays in (-1 none yet, 0 stream, 1 file).
 */
public class PlayModeConfig {
    public static int selectedMode = -1;
    public static int currentMode = -1;
}
