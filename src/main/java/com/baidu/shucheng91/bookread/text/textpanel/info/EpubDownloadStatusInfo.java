package com.baidu.shucheng91.bookread.text.textpanel.info;

/**
 * The download state of an epub book that the text panel shows while its file is not there yet:
 * status 1 = downloading, progress in percent.
 */
public class EpubDownloadStatusInfo {
    public static final int STATUS_DOWNLOADING = 1;

    private final int status;
    private final int progress;

    public EpubDownloadStatusInfo(int status, int progress) {
        this.status = status;
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }
}
