/*
 * Dismisses the item dialog when cancel is pressed; nothing on the browser changes.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

/** Cancel of the item dialog: closes it. */
class DialogCancelListener implements DialogInterface.OnClickListener {

    private final FileBrowser browser;

    DialogCancelListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
