/*
 * Closes the rename dialog and hides the keyboard of its input; the selected entry keeps its name.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.baidu.shucheng91.util.StorageUtils;

/** Cancel of the rename dialog: closes it and its keyboard. */
class RenameCancelListener implements DialogInterface.OnClickListener {

    private final FileBrowser browser;
    private final EditText input;

    RenameCancelListener(FileBrowser browser, EditText input) {
        this.browser = browser;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StorageUtils.hideSoftInput(input);
        dialog.dismiss();
    }
}
