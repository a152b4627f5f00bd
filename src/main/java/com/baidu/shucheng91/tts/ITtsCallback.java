package com.baidu.shucheng91.tts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the read-aloud service reports to a registered client (the AIDL callback interface the
 * reader's TtsController implements).
 */
public interface ITtsCallback extends IInterface {

    /** An action for the client (2 load failed, 3 finished, 5 no right, 10x engine problems); true when it took it. */
    boolean isBusy(int action) throws RemoteException;

    /** The spoken position: state, book, chapter index, chapter id, start, end and slice length. */
    void onPlayPosition(int state, String bookId, int chapterIndex, long chapterId, int start, int end, int length)
            throws RemoteException;

    /** The sleep timer's remaining milliseconds. */
    void onProgress(long millis) throws RemoteException;

    /** The play state changed. */
    void onStart(int state) throws RemoteException;

    /** The player type changed (0 offline, 1 online). */
    void onStop(int playerType) throws RemoteException;

    /** A slow synthesis: engine tag, engine, text and the milliseconds it took. */
    void onEvent(String tag, String engine, String text, long cost) throws RemoteException;

    abstract class Stub extends Binder implements ITtsCallback {
        private static final String DESCRIPTOR = "com.baidu.shucheng91.tts.ITtsCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
