/*
 * Through BackupTask, writes the pending marker, reads the history file as UTF-8 and hands it to
 * the receiver to restore. If the read or the restore throws, the failure marker is written.
 */
package com.baidu.shucheng91.favorite.broadcastreceiver;

/** Puts the books of history.xml back into the reading history. */
class HistoryRestoreTask extends BackupTask {
    private final HistoryRestoreReceiver receiver;

    HistoryRestoreTask(HistoryRestoreReceiver receiver) {
        super(HistoryRestoreReceiver.addPendingPath, HistoryRestoreReceiver.addSuccessPath,
                HistoryRestoreReceiver.addFailPath);
        this.receiver = receiver;
    }

    @Override
    boolean run() throws Exception {
        receiver.restoreHistory(read(HistoryRestoreReceiver.historyFilePath));
        return true;
    }
}
