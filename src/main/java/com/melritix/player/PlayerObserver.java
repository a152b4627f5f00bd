/*
 * Receives PlayerObservable's speaker-reset and player-switch events.
 */
package com.melritix.player;

public interface PlayerObserver {
    void onStateReset();

    void onPlayerSwitched(BaseTtsPlayer player);
}
