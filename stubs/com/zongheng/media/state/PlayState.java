// Stand-in for the audio player SDK com.zongheng.media (not served): the player's states.
package com.zongheng.media.state;

public enum PlayState {
    PLAY, PAUSE, STOP, CLOSE
}
