package com.baidu.shucheng91.browser.filebrowser;

import android.view.View;

/** The menu's third entry (bookshelf, or exit): leaves the browser for the screen below it. */
class ListMenuListener implements View.OnClickListener {

    private final FileBrowser browser;

    ListMenuListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        browser.goUp();
    }
}
