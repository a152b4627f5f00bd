/*
 * Moves a file with File.renameTo in the task's run, then posts a toast with the result and, after
 * a successful move, reloads the current folder.
 */
package com.baidu.shucheng91.browser.filebrowser;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtils;
import com.baidu.shucheng91.payment.WaitingTask;

import java.io.File;

/** Moves a file (replacing the target when confirmed), then reloads the list. */
class MoveFileTask extends WaitingTask {

    private final FileBrowser browser;
    private final File source;
    private final File target;
    private final boolean hasConfirm;

    MoveFileTask(FileBrowser browser, File source, File target, boolean hasConfirm) {
        super(browser);
        this.browser = browser;
        this.source = source;
        this.target = target;
        this.hasConfirm = hasConfirm;
    }

    @Override
    public void run() {
        // The target is deleted only when the replace was confirmed; the equality check keeps a
        // move onto itself from deleting the source.
        if (hasConfirm && target.exists() && !target.equals(source)) {
            target.delete();
        }
        target.getParentFile().mkdirs();
        final boolean moved = source.renameTo(target);
        post(() -> {
            ToastUtils.show(moved ? R.string.file_browser_moved : R.string.file_browser_move_failed);
            // While search results are shown the list is not reloaded, so those results stay on
            // screen.
            if (moved && !browser.inSearchResult) {
                FileBrowser.dispatchOpenFile(browser, browser.currentDir);
            }
        });
    }
}
