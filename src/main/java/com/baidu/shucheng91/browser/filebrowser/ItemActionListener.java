package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

/** A row of an item dialog: the row is turned into the action it stands for. */
class ItemActionListener implements DialogInterface.OnClickListener {

    private final FileBrowser browser;
    private final int listId;

    ItemActionListener(FileBrowser browser, int listId) {
        this.browser = browser;
        this.listId = listId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        FileBrowser.dispatchItemAction(browser, browser.adjustSelection(listId, which));
    }
}
