/*
 * Closes the new folder dialog, first hiding the soft keyboard of its input; no folder is created.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.baidu.shucheng91.util.StorageUtils;

/** Cancel of the new folder dialog: closes it and its keyboard. */
class NewFolderCancelListener implements DialogInterface.OnClickListener {

    private final FileBrowser browser;
    private final EditText input;

    NewFolderCancelListener(FileBrowser browser, EditText input) {
        this.browser = browser;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StorageUtils.hideSoftInput(input);
        dialog.dismiss();
    }
}
