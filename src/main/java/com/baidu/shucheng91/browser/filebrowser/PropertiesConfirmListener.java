package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

/** OK of the properties dialog for the file: closes it. */
class PropertiesConfirmListener implements DialogInterface.OnClickListener {

    private final FileBrowser browser;
    private final java.io.File file;

    PropertiesConfirmListener(FileBrowser browser, java.io.File file) {
        this.browser = browser;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
