/*
 * Renames the entry at browser.selectedIndex in currentDir to the trimmed text from the dialog,
 * then reloads the folder. Every failure shows the same toast.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtils;

import java.io.File;

/** OK of the rename dialog: the selected entry of the folder gets the typed name (a file keeps its suffix). */
class RenameConfirmListener implements DialogInterface.OnClickListener {

    private final FileBrowser browser;
    private final EditText input;

    RenameConfirmListener(FileBrowser browser, EditText input) {
        this.browser = browser;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String typed = input.getText().toString().trim();
        String oldName = browser.displayItems.get(browser.selectedIndex).getName();
        File source = new File(browser.currentDir, oldName);
        int dot = oldName.lastIndexOf('.');
        // Only files keep the old suffix: with 'story' typed, 'novel.txt' becomes 'story.txt',
        // while a folder 'dir.v2' becomes just 'story'.
        String newName = source.isFile() && dot >= 0 ? typed + oldName.substring(dot) : typed;
        File target = new File(browser.currentDir, newName);
        // The checks run in order, so renameTo is tried only after they pass. A change only in
        // letter case, such as 'a.txt' to 'A.txt', skips the exists test, which may find the
        // source itself.
        if (typed.length() == 0 || (!newName.equalsIgnoreCase(oldName) && target.exists())
                || !source.renameTo(target)) {
            ToastUtils.show(R.string.rename_fail);
            return;
        }
        FileBrowser.dispatchOpenFile(browser, browser.currentDir);
    }
}
