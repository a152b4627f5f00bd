package com.baidu.shucheng91.browser.filebrowser;

import com.baidu.shucheng91.payment.WaitingTask;

import java.io.File;

/** Lists a folder (no hidden entries) and hands its files to the browser's list. */
class LoadDirectoryTask extends WaitingTask {

    private final FileBrowser browser;
    private final File dir;

    LoadDirectoryTask(FileBrowser browser, File dir) {
        super(browser);
        this.browser = browser;
        this.dir = dir;
    }

    @Override
    public void run() {
        final File[] files = dir.listFiles(file -> !file.isHidden());
        post(() -> FileBrowser.dispatchLoadFileList(browser, files == null ? new File[0] : files));
    }
}
