/*
 * Callbacks that a player's notify and report methods deliver; BaseTtsPlayer calls each one only
 * when a listener has been set.
 */
package com.melritix.player;

public interface PlayerListener {
    void onStart();

    void onStateChanged(int newState);

    void onSpeechProgress(int percent, int beginPos, int endPos, boolean pause);

    void onWarning(TtsException warning);

    void onSynthesized(String path, String tag, String content, long time);

    void onPlayingChanged(boolean playing, int percent);

    void onComplete();

    void onError(TtsException error);

    void onPause();

    void onFatalError(TtsException error);

    void onResume();
}
