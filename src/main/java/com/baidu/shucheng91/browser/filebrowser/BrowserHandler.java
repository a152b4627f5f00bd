package com.baidu.shucheng91.browser.filebrowser;

import android.os.Handler;
import android.os.Message;

/** The browser's messages: 7050 (first load) and 7030 (reload on resume) open the current folder. */
class BrowserHandler extends Handler {

    private final FileBrowser browser;

    BrowserHandler(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 7050 || msg.what == 7030) {
            FileBrowser.dispatchOpenFile(browser, browser.currentDir);
        }
    }
}
