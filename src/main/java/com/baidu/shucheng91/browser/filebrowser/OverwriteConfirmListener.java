/*
 * Holds the source and target of a move that met an existing file, and on confirm hands them to
 * the browser's moveFile.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

/** Replace confirmed: the file is moved over the one at the target. */
class OverwriteConfirmListener implements DialogInterface.OnClickListener {

    private final FileBrowser browser;
    private final java.io.File source;
    private final java.io.File target;

    OverwriteConfirmListener(FileBrowser browser, java.io.File source, java.io.File target) {
        this.browser = browser;
        this.source = source;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // true marks the move as confirmed for the replace.
        browser.moveFile(source, target, true);
    }
}
