/*
 * Carries three download calls across a binder. Stub.asInterface turns an IBinder into a
 * DownloadService: the Stub itself when it lives in the same process, otherwise a Proxy. Proxy
 * writes the interface token and the arguments into a Parcel, sends them under a transaction code,
 * then reads back any exception and the result. Stub.onTransact checks the token, reads the
 * arguments in the same order, calls the implementation and writes the reply, so both sides must
 * agree on the codes and on each call's parcel layout.
 */
package com.baidu.shucheng91.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The download service's AIDL interface (as aidl generates it): DownloadManagerService answers
 * it; DownloadServiceConnection hands out the proxy.
 */
public interface DownloadService extends IInterface {

    /** Queues the download; false when it has no url or is already queued. */
    boolean startDownload(DownloadData data) throws RemoteException;

    /**
     * Nothing comes back, so a caller cannot tell whether a download with that id existed.
     */
    void cancelDownload(String id) throws RemoteException;

    /** The state of the download with that id (DownloadManagerService.STATE_*), -1 if unknown. */
    int getState(String id) throws RemoteException;

    abstract class Stub extends Binder implements DownloadService {
        /**
         * The token each call writes first and enforceInterface checks; on a mismatch the call
         * fails with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.baidu.shucheng91.download.DownloadService";
        /**
         * FIRST_CALL_TRANSACTION is 1, so the calls use codes 1, 2 and 3; renumbering them breaks
         * a Proxy built on the old values.
         */
        static final int TRANSACTION_startDownload = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_cancelDownload = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can find it in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this is the Stub, so calls stay direct method calls with no
            // parceling; across processes it is null and a Proxy wraps the binder.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DownloadService) {
                return (DownloadService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int marks whether an argument was sent: 0 means the caller
                    // passed null, and startDownload then receives null.
                    DownloadData arg = data.readInt() != 0 ? DownloadData.CREATOR.createFromParcel(data) : null;
                    boolean result = startDownload(arg);
                    // The no-exception marker goes first because Proxy calls readException before
                    // it reads the result.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_cancelDownload:
                    data.enforceInterface(DESCRIPTOR);
                    cancelDownload(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getState(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    // Binder handles its own codes and answers false for any other.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Used from another process: each method fills a fresh Parcel in the order onTransact
         * reads it.
         */
        private static class Proxy implements DownloadService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean startDownload(DownloadData arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null) {
                        data.writeInt(1);
                        arg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes this a two-way call, so transact returns only after the other
                    // side has filled reply.
                    remote.transact(TRANSACTION_startDownload, data, reply, 0);
                    // Rethrows any exception the service side wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Both parcels go back to the pool on every path, a thrown RemoteException
                    // included.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelDownload(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    remote.transact(TRANSACTION_cancelDownload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getState(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    remote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
