package com.baidu.shucheng91.favorite.broadcastreceiver;

/** Imports the chapter list file named by the broadcast ("filePath") into the chapter table. */
class ChapterRestoreTask extends BackupTask {
    private final ChapterRestoreReceiver receiver;

    ChapterRestoreTask(ChapterRestoreReceiver receiver) {
        super(ChapterRestoreReceiver.pendingPath, ChapterRestoreReceiver.successPath, ChapterRestoreReceiver.failPath);
        this.receiver = receiver;
    }

    @Override
    boolean run() throws Exception {
        receiver.importChapterXml(read(receiver.filePath));
        return true;
    }
}
