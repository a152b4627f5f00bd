/*
 * Creates a folder in currentDir from the dialog's text, then reloads that folder so the new entry
 * appears.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtils;

import java.io.File;

/** OK of the new folder dialog: the folder is made in the current folder and the list loads again. */
class NewFolderConfirmListener implements DialogInterface.OnClickListener {

    private final FileBrowser browser;
    private final EditText input;

    NewFolderConfirmListener(FileBrowser browser, EditText input) {
        this.browser = browser;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Spaces around the name are trimmed: '  Books ' becomes 'Books', and text of only spaces
        // is rejected as empty.
        String name = input.getText().toString().trim();
        if (name.length() == 0) {
            ToastUtils.show(R.string.new_folder_empty);
            return;
        }
        File folder = new File(browser.currentDir, name);
        // An existing file or folder of that name is reported instead of being used.
        if (folder.exists()) {
            ToastUtils.show(R.string.new_folder_exists);
            return;
        }
        folder.mkdirs();
        FileBrowser.dispatchOpenFile(browser, browser.currentDir);
    }
}
