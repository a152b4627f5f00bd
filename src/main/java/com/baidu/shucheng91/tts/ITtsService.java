package com.baidu.shucheng91.tts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.melritix.player.TtsSpeaker;

import java.util.List;

/**
 * The read-aloud service's binder interface (the AIDL interface TtsService answers and
 * TtsServiceConnector calls), under the names both sides call. The service runs in the app's
 * process, so a client receives the service's own binder object.
 */
public interface ITtsService extends IInterface {

    /** The sleep timer's remaining milliseconds (0 when none runs). */
    long getCurrentPosition() throws RemoteException;

    /** The current player's speaker count. */
    int getState() throws RemoteException;

    /** Cancels the sleep timer. */
    void stop() throws RemoteException;

    /** Builds the players: the default player, whether online reading is allowed, whether to switch online. */
    void play(int defaultPlayer, boolean canReadOnline, boolean switchToOnline) throws RemoteException;

    /** Starts the sleep timer for the given milliseconds. */
    void seekTo(long millis) throws RemoteException;

    /** The service's play state (0 stopped, 1 playing, 2 paused, 3 no session, 4 failed). */
    int getTotal() throws RemoteException;

    /** The current player's capability flags. */
    int getVolume() throws RemoteException;

    List<TtsSpeaker> getSpeakers() throws RemoteException;

    /** 1 while the online player is current, else 0. */
    int getStatus() throws RemoteException;

    /** Selects the speaker with that index. */
    void setSpeed(int index) throws RemoteException;

    /** Switches to the player of that mode (0 offline, 1 online). */
    void setPitch(int playMode) throws RemoteException;

    void registerCallback(ITtsCallback callback) throws RemoteException;

    void unregisterCallback(ITtsCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ITtsService {
        private static final String DESCRIPTOR = "com.baidu.shucheng91.tts.ITtsService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder (in-process), or null. */
        public static ITtsService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITtsService ? (ITtsService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
