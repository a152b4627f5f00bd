/*
 * Broadcasts reset and player-switch events to the registered PlayerObservers. Each loop holds the
 * observer list's lock, so registrations from other threads wait until delivery ends.
 */
package com.melritix.player;

import android.database.Observable;

public class PlayerObservable extends Observable<PlayerObserver> {

    public void notifyStateReset() {
        synchronized(mObservers) {
            for (PlayerObserver observer : mObservers) {
                observer.onStateReset();
            }
        }
    }

    public void notifyPlayerSwitched(BaseTtsPlayer player) {
        synchronized(mObservers) {
            for (PlayerObserver observer : mObservers) {
                observer.onPlayerSwitched(player);
            }
        }
    }
}
