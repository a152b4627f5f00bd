package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

/** Cancel of the sort dialog shown on opening to add a book: closes it. */
class AddBookCancelListener implements DialogInterface.OnClickListener {

    private final FileBrowser browser;

    AddBookCancelListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
