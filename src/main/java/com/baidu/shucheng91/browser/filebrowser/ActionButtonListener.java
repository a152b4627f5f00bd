/*
 * Runs a file-name search from the search bar. The click records the search state on the browser,
 * then walks the folder tree under currentDir inside a WaitingTask shown by showWaiting. The
 * matches are posted back so the path label and the list are refreshed with them.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.view.View;

import com.baidu.shucheng91.payment.WaitingTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The search bar's button: with no text it closes the bar; else it lists the files under the current folder whose names hold the text. */
class ActionButtonListener implements View.OnClickListener {

    private final FileBrowser browser;

    ActionButtonListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        if (browser.searchEmpty) {
            browser.hideSearchBar();
            return;
        }
        browser.saveSearchText();
        browser.hideSearchBar();
        browser.inSearchResult = true;
        // previousDir keeps the folder the search started from; it is set before the list is
        // replaced by results.
        browser.previousDir = browser.currentDir;
        final String keyword = browser.searchText.toLowerCase(Locale.getDefault());
        final File root = browser.currentDir;
        browser.showWaiting(new WaitingTask(browser) {
            @Override
            public void run() {
                final List<File> found = new ArrayList<File>();
                collect(root, keyword, found);
                post(new Runnable() {
                    @Override
                    public void run() {
                        browser.updatePathLabel();
                        FileBrowser.dispatchLoadFileList(browser, found.toArray(new File[0]));
                    }
                });
            }
        });
    }

    /**
     * Searches depth-first. A matching folder is added and is also searched, so with keyword 'ab'
     * both 'Abc/' and 'Abc/lab.txt' are found. A folder for which listFiles gives null adds
     * nothing.
     */
    private static void collect(File dir, String keyword, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().toLowerCase(Locale.getDefault()).contains(keyword)) {
                found.add(file);
            }
            if (file.isDirectory()) {
                collect(file, keyword, found);
            }
        }
    }
}
