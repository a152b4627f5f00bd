package com.baidu.shucheng91.browser.filebrowser;

import android.view.View;

/** The title bar's back button: leaves the browser as the Back key does. */
class LeftButtonListener implements View.OnClickListener {

    private final FileBrowser browser;

    LeftButtonListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        browser.goUp();
    }
}
