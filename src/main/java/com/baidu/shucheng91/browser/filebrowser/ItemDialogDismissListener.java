/*
 * Clears the browser's selectedIndexDialog whenever the item dialog goes away, however it was
 * closed, so the browser keeps no closed dialog.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

/** The item dialog closed: the browser forgets it. */
class ItemDialogDismissListener implements DialogInterface.OnDismissListener {

    private final FileBrowser browser;

    ItemDialogDismissListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        browser.selectedIndexDialog = null;
    }
}
