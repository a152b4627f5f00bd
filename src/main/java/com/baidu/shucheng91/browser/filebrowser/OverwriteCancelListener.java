package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

/** Cancel of the replace question: the file stays where it is. */
class OverwriteCancelListener implements DialogInterface.OnClickListener {

    private final FileBrowser browser;

    OverwriteCancelListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
