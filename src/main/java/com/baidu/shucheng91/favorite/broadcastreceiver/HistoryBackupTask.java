package com.baidu.shucheng91.favorite.broadcastreceiver;

/** Writes the reading history to history.xml; no history is a failure (nothing to back up). */
class HistoryBackupTask extends BackupTask {
    private final HistoryBackupReceiver receiver;

    HistoryBackupTask(HistoryBackupReceiver receiver) {
        super(HistoryBackupReceiver.queryPendingPath, HistoryBackupReceiver.querySuccessPath,
                HistoryBackupReceiver.queryFailPath);
        this.receiver = receiver;
    }

    @Override
    boolean run() throws Exception {
        String xml = receiver.buildHistoryXml();
        if (xml == null) {
            return false;
        }
        write(HistoryBackupReceiver.historyFilePath, xml);
        return true;
    }
}
