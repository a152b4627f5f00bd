package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

/** A sort chosen in the dialog shown on opening to add a book: the list is loaded again in that order. */
class AddBookSortListener implements DialogInterface.OnClickListener {

    private final FileBrowser browser;
    private final String[] items;

    AddBookSortListener(FileBrowser browser, String[] items) {
        this.browser = browser;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        browser.sortIndex = which;
        FileBrowser.dispatchOpenFile(browser, browser.currentDir);
    }
}
