/*
 * Dismisses the details dialog when its button is pressed, whichever button index arrives.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

/** The details dialog's button: closes it. */
class BookDetailsListener implements DialogInterface.OnClickListener {

    private final FileBrowser browser;

    BookDetailsListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
