/*
 * Stores the sort entry picked in the file browser's sort dialog and lists the current folder
 * again.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

/** A sort chosen: the list is loaded again in that order. */
class SortItemListener implements DialogInterface.OnClickListener {

    private final FileBrowser browser;
    private final String[] items;

    SortItemListener(FileBrowser browser, String[] items) {
        this.browser = browser;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The position of the tapped entry in the dialog's list becomes the sort index; it is
        // stored before the reload so that the reload reads the new value.
        browser.sortIndex = which;
        FileBrowser.dispatchOpenFile(browser, browser.currentDir);
    }
}
