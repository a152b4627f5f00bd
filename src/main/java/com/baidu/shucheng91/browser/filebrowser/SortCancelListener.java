/*
 * Closes the file browser's sort dialog when its cancel button is pressed, leaving the current
 * sort unchanged.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

/** Cancel of the sort dialog: closes it. */
class SortCancelListener implements DialogInterface.OnClickListener {

    private final FileBrowser browser;

    SortCancelListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
