package com.baidu.shucheng91.bookread.text;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The chapter-split service's binder interface (SmartSplitChapter answers it). The service runs in
 * the app's process, so a client receives the service's own binder object.
 */
public interface IBookSyncService extends IInterface {
    void setCallback(IBookSyncCallback callback) throws RemoteException;

    /** Splits the bound book into chapters (off the caller's thread). */
    void start() throws RemoteException;

    /** Keeps the chapters found so far. */
    void saveState() throws RemoteException;

    /** Stops splitting and forgets the callback. */
    void release() throws RemoteException;

    abstract class Stub extends Binder implements IBookSyncService {
        public static IBookSyncService asInterface(IBinder binder) {
            return binder instanceof IBookSyncService ? (IBookSyncService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
