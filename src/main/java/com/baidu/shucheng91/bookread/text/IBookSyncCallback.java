package com.baidu.shucheng91.bookread.text;

import android.os.IInterface;
import android.os.RemoteException;

/** Told by the chapter-split service (SmartSplitChapter) how far it got (percent) and when it ended. */
public interface IBookSyncCallback extends IInterface {
    void onSyncProgress(int percent) throws RemoteException;

    void onSyncFinished(int chapterCount) throws RemoteException;
}
