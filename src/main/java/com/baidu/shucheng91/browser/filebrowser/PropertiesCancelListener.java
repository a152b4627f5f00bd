/*
 * Dismisses the properties dialog on cancel, leaving the file and the browser's list unchanged.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

/** Cancel of the properties dialog: closes it. */
class PropertiesCancelListener implements DialogInterface.OnClickListener {

    private final FileBrowser browser;

    PropertiesCancelListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
